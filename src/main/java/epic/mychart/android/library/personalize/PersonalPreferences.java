package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.IPEPerson;

import java.util.Objects;

/**
 * One person's entry on the Personalize screen: the nickname, colour and photo the user is
 * choosing, next to the ones the person has now.
 */
public class PersonalPreferences {
    private final IPEPerson person;
    private String savedNickname;
    private int savedColorIndex;
    private Bitmap savedPhoto;
    private String nickname;
    private int colorIndex;
    private Bitmap photo;

    public PersonalPreferences(Context context, IPEPerson person) {
        this.person = person;
        savedNickname = person.getNickname();
        savedColorIndex = person instanceof MyChartPerson ? ((MyChartPerson) person).getColorIndex() : 0;
        savedPhoto = person.getPhoto(context, false, null);
        nickname = savedNickname;
        colorIndex = savedColorIndex;
        photo = savedPhoto;
    }

    public IPEPerson getPerson() {
        return person;
    }

    public String getNickname() {
        return nickname;
    }

    /** The nickname to keep: the one typed, or the current one when the field is left blank. */
    public String getNicknameToSave() {
        return nickname == null || nickname.trim().isEmpty() ? savedNickname : nickname.trim();
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Nullable
    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void deletePhoto() {
        photo = null;
    }

    public PersonalPhotoStatus getPhotoStatus() {
        return photo != null ? PersonalPhotoStatus.PHOTO_SET : PersonalPhotoStatus.NO_PHOTO;
    }

    public boolean isPhotoChanged() {
        return photo != savedPhoto;
    }

    /** Whether the user chose another nickname (a blank one keeps the current one), colour or photo. */
    public boolean hasChanges(Context context) {
        return !Objects.equals(getNicknameToSave(), savedNickname) || colorIndex != savedColorIndex || isPhotoChanged();
    }

    /** The choices are now the person's own (they were saved). */
    public void resetChanges() {
        savedNickname = getNicknameToSave();
        savedColorIndex = colorIndex;
        savedPhoto = photo;
    }
}
