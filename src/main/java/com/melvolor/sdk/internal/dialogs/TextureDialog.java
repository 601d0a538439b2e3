/*
 * Full-screen grid dialog for choosing one texture from the drawable resource ids passed in. The
 * inner adapter draws each id and highlights the one equal to chosenId, and an item click moves
 * that highlight and records the clicked id. OK reports chosenId only once something has been
 * chosen; until then it is ignored and the dialog stays open. Cancel reports the negative
 * callback, and so does cancelling by back or outside touch when that is allowed. Either button
 * then dismisses the dialog.
 */
package com.melvolor.sdk.internal.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.sdk.R;

public class TextureDialog extends Dialog
{
    private Button okBtn;
    private Button cancelBtn;

    private boolean isCancelable;
    private IDialogListListener listener;
    private String title;
    private GridView gridView;
    private TextView titleTV;
    private LayoutInflater inflater;
    /**
     * Zero means nothing has been chosen yet; valid resource ids are non-zero, so any real choice
     * is distinguishable.
     */
    private int chosenId;

    /**
     * Texture resource ids in grid order; a grid position indexes this array directly.
     */
    private int[] resArray;

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Only cells currently attached to the grid are reset; cells bound later get the right
            // background from getView, which compares against chosenId.
            for (int i = 0; i < gridView.getChildCount(); i++)
            {
                TextureDialogAdapter.Holder holder = (TextureDialogAdapter.Holder) gridView.getChildAt(i)
                        .getTag();
                holder.textureIV.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.transparent));
            }
            // For resArray {a, b, c}, a click at position 1 records b and marks only the clicked
            // cell.
            chosenId = resArray[position];
            TextureDialogAdapter.Holder holder = (TextureDialogAdapter.Holder) view
                    .getTag();

            holder.textureIV.setBackground(getContext().getResources()
                    .getDrawable(R.drawable.ic__0000_texture_selection));
        }
    };

    public TextureDialog(Context context, int[] resArray, boolean isCancelable, IDialogListListener listener)
    {
        super(context, R.style.FullScreenDialog);
        this.isCancelable = isCancelable;
        this.listener = listener;
        this.resArray = resArray;
        // Kept for the adapter's getView; onCreate looks up its own inflater separately.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is built, so the dialog ends up with no content or
        // listeners.
        if (inflater != null)
        {
            View view = inflater.inflate(R.layout.dialog_select_texture, null);

            gridView = view.findViewById(R.id.grid);
            titleTV = view.findViewById(R.id.titleText);
            okBtn = view.findViewById(R.id.btnLeft);
            cancelBtn = view.findViewById(R.id.btnRight);

            // The title text is replaced only when a non-empty title is set; otherwise the
            // layout's own text stays.
            if (!TextUtils.isEmpty(title))
            {
                titleTV.setText(title);
            }

            TextureDialogAdapter adapter = new TextureDialogAdapter();
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(clickListener);
            setCancelable(isCancelable);
            setCanceledOnTouchOutside(isCancelable);
            okBtn.setOnClickListener(buttonListener);
            cancelBtn.setOnClickListener(buttonListener);

            // Cancelling by back or outside touch reports the negative callback here; the Cancel
            // button dismisses rather than cancels, so it reports only once, through
            // buttonListener.
            setOnCancelListener(new OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    if (listener != null)
                    {
                        listener.onNegativeButtonClick();
                    }
                }
            });
            setContentView(view);

            Window window = getWindow();
            if (window != null)
            {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private View.OnClickListener buttonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.btnLeft)
            {
                // Returning early leaves the dialog open, so OK has no effect until an item is
                // picked.
                if (chosenId == 0)// if didn't choose an item yet
                {
                    return;
                }
                if (listener != null)
                {
                    listener.onPositiveButtonClick(chosenId);
                }
            }
            else if (view.getId() == R.id.btnRight)
            {
                if (listener != null)
                {
                    listener.onNegativeButtonClick();
                }
            }

            // Reached for either button, except OK with nothing chosen.
            TextureDialog.this.dismiss();
        }
    };

    public interface IDialogListListener
    {
        void onPositiveButtonClick(int chosenId);

        void onNegativeButtonClick();
    }

    public class TextureDialogAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return resArray.length;
        }

        @Override
        public Object getItem(int position)
        {
            return resArray[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            LayoutInflater inflater = TextureDialog.this.inflater;
            // New cells are inflated and tagged with a holder so both getView and the item click
            // handler can reach the image view; recycled cells reuse it.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.cell_texture_dialog, parent, false);

                holder = new Holder();
                holder.textureIV = convertView.findViewById(R.id.textureIV);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }
            int textureResId = resArray[position];

            holder.textureIV.setImageDrawable(getContext().getResources().getDrawable(textureResId));
            // The highlight is recomputed from chosenId on every bind, so scrolling keeps it on
            // the chosen texture; if an id appears twice in resArray, every cell holding it is
            // highlighted.
            if (textureResId == chosenId)
            {
                holder.textureIV.setBackground(getContext().getResources()
                        .getDrawable(R.drawable.ic__0000_texture_selection));
            }
            else
            {
                holder.textureIV.setBackgroundColor(getContext().getResources()
                        .getColor(R.color.transparent));
            }

            return convertView;
        }

        public class Holder
        {
            ImageView textureIV;
        }
    }
}
