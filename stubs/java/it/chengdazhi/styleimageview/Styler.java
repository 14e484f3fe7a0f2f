// Stand-in for the StyleImageView library: style modes (only NONE exists here).
package it.chengdazhi.styleimageview;

public class Styler {
    public static final class Mode {
        public static final int NONE = 0;

        public static boolean isValid(int mode) {
            return mode == NONE;
        }
    }
}
