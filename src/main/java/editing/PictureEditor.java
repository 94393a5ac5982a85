package editing;

/**
 * A picture chooser tab that the action bar's Edit/Done item switches in and out of delete mode.
 */
public interface PictureEditor {
    void setEditing(boolean editing);
}
