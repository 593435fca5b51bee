package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

/**
 * Base class of AdHelper; it has no members of its own.
 */
public class UtilsBase {
}
