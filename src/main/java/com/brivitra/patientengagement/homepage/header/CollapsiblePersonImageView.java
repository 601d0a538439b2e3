package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A person's round picture in the header: the person's photo, or their initials on their color.
 */
public class CollapsiblePersonImageView extends AppCompatImageView {

    @Nullable
    private IPEPerson person;

    public CollapsiblePersonImageView(Context context) {
        this(context, null);
    }

    public CollapsiblePersonImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPerson(@Nullable IPEPerson person) {
        this.person = person;
        if (person == null) {
            setImageDrawable(null);
            setContentDescription(null);
            return;
        }
        setContentDescription(person.getNickname());
        Bitmap photo = person.getPhoto(getContext(), new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                if (CollapsiblePersonImageView.this.person == person) {
                    show(person, image.getBitmap());
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource source) {
            }
        });
        show(person, photo);
    }

    private void show(IPEPerson person, @Nullable Bitmap photo) {
        int size = Math.max(getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : 0,
                (int) UiUtil.convertDPtoPX(getContext(), 40));
        setImageBitmap(UiUtil.getImageWithInitials(getContext(), photo, person.getColor(getContext()), person.getNickname(), size));
    }
}
