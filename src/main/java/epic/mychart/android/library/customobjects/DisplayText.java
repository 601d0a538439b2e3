package epic.mychart.android.library.customobjects;

import android.content.Context;

/**
 * A text to show that may need a Context to be resolved: a string resource, a literal, or one
 * computed when it is shown.
 */
public abstract class DisplayText {

    public abstract String getText(Context context);

    /** The name some callers give {@link #getText}. */
    public String getDisplayString(Context context) {
        return getText(context);
    }

    public static class ResourceText extends DisplayText {
        private final int resId;

        public ResourceText(int resId) {
            this.resId = resId;
        }

        @Override
        public String getText(Context context) {
            return context.getString(resId);
        }
    }

    public static class LiteralText extends DisplayText {
        private final String text;

        public LiteralText(String text) {
            this.text = text;
        }

        @Override
        public String getText(Context context) {
            return text;
        }
    }

    /**
     * A string resource with format arguments.
     */
    public static class ResourceFormat extends DisplayText {
        private final int resId;
        private final Object[] args;

        public ResourceFormat(int resId, Object... args) {
            this.resId = resId;
            this.args = args;
        }

        @Override
        public String getText(Context context) {
            return context.getString(resId, args);
        }
    }

    public static class ComputedText extends DisplayText {
        public interface Provider {
            String getText(Context context);
        }

        private final Provider provider;

        public ComputedText(Provider provider) {
            this.provider = provider;
        }

        @Override
        public String getText(Context context) {
            return provider.getText(context);
        }
    }
}
