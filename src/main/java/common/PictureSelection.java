package common;

/**
 * The picture a countdown reveals, as PictureSettings.chooseRandomPicture fills it in.
 */
public class PictureSelection {
    /** A drawable name, a custom image's file path, or in mask mode the mask's drawable name. */
    public String pictureName;
    public String displayName;
    /** In mask mode, the file path of the photo shown through the mask. */
    public String maskImagePath;
    /** The raw resource played when the countdown ends. */
    public String soundName;
    /** The drawable name of the confetti particle. */
    public String particleEffect;
}
