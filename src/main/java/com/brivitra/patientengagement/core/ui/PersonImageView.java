/*
 * Shows a person's circular portrait: it draws the letter placeholder first, then replaces it with
 * the photo, which getPhoto either returns at once or delivers later through its listener. The
 * person being shown is remembered, so a photo that arrives late for an earlier person is ignored.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * A person's photo in a circle of the person's colour; without a photo, the first letter of the
 * person's name in that circle.
 */
public class PersonImageView extends AppCompatImageView {
    @Nullable
    private IPEPerson _person;

    public PersonImageView(Context context) {
        super(context);
    }

    public PersonImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param size the size of the picture, in pixels
     */
    public void setPerson(@Nullable IPEPerson person, int size) {
        // Stored before the photo is requested so the callback can compare against it.
        _person = person;
        if (person == null) {
            setImageDrawable(null);
            return;
        }
        // Draws the letter at once so the view isn't empty while the photo loads.
        showPhoto(person, null, size);
        Bitmap photo = person.getPhoto(getContext(), new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                // Identity check: if setPerson was called again in the meantime, this photo
                // belongs to the old person and is dropped.
                if (_person == person) {
                    showPhoto(person, image.getBitmap(), size);
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource source) {
            }
        });
        // When getPhoto returns a bitmap directly, it replaces the placeholder right away.
        if (photo != null) {
            showPhoto(person, photo, size);
        }
    }

    private void showPhoto(IPEPerson person, @Nullable Bitmap photo, int size) {
        String name = person.getNickname();
        // A missing or empty nickname gives a blank letter; "ana" gives 'A'.
        char letter = name == null || name.isEmpty() ? ' ' : Character.toUpperCase(name.charAt(0));
        CircularBitmapDrawable drawable = new CircularBitmapDrawable(getContext(), photo, letter, person.getColor(getContext()), 1.0f);
        drawable.setBounds(0, 0, size, size);
        setImageDrawable(drawable);
    }
}
