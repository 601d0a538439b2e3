/*
 * Collects a map name and a floor number in a full-screen dialog that only its confirm button can
 * close. On confirm the inputs are checked in order: name present, floor present, floor parses as
 * an int. Each failure posts a ToastEvent on the application bus and keeps the dialog open; on
 * success the listener receives the name and floor, then the dialog dismisses.
 */
package com.melvolor.sdk.internal.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.ToastEvent;

public class GeoJsonMapDialog extends Dialog {
    public interface IDialogButtonListener {
        void onButtonClick(String name, int floorNumber);
    }

    private IDialogButtonListener listener;
    private Button btnConfirm;
    private EditText editMapName;
    private EditText editNumberOfFloors;
    private Context context;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener, validation is skipped and the button just dismisses.
            if(listener != null) {

                if (TextUtils.isEmpty(editMapName.getText().toString())) {
                    CApplication.BUS.post(new ToastEvent("Enter map name", Toast.LENGTH_SHORT));
                    return;
                }

                if (TextUtils.isEmpty(editNumberOfFloors.getText().toString())) {
                    CApplication.BUS.post(new ToastEvent("Enter floor number", Toast.LENGTH_SHORT));
                    return;
                }

                int floorNumber;
                try {
                    // parseInt accepts signed input such as "-1" or "+3"; "2.5" or a value outside
                    // the int range throws and shows the same toast as an empty field.
                    floorNumber = Integer.parseInt(editNumberOfFloors.getText().toString());
                } catch (NumberFormatException e) {
                    CApplication.BUS.post(new ToastEvent("Enter floor number", Toast.LENGTH_SHORT));
                    return;
                }
                // The name is passed as typed, untrimmed; a name of only spaces passes the
                // emptiness check.
                listener.onButtonClick(editMapName.getText().toString(), floorNumber);
            }

            dismiss();
        }
    };

    public GeoJsonMapDialog(Context context, IDialogButtonListener listener) {
        super(context, R.style.FullScreenDialog);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_geojson_map_info, null);

        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        editMapName = (EditText) view.findViewById(R.id.editMapName);
        editNumberOfFloors = (EditText) view.findViewById(R.id.editNumberOfFloors);

        btnConfirm.setOnClickListener(clickListener);

        // Back and outside touch are disabled, so confirming with valid input is the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
