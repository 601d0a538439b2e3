/*
 * Singleton IPETheme that forwards branded color lookups to one BrandedColorProvider. It reports
 * no background image URL and never turns off the to-do theme.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.general.theme.BrandedColorProvider;

public class MyChartTheme implements IPETheme
{
    /**
     * Created eagerly and returned by getInstance, so every caller shares the same provider.
     */
    private static MyChartTheme myChartTheme = new MyChartTheme();
    private BrandedColorProvider brandedColorProvider = new BrandedColorProvider();

    public static MyChartTheme getInstance()
    {
        return myChartTheme;
    }

    @Override
    public int getBrandedColor(Context context, BrandedColor brandedColor)
    {
        return brandedColorProvider.getBrandedColor(context, brandedColor);
    }

    @Override
    public String getBackgroundImageUrl()
    {
        return null;
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        return false;
    }
}
