/*
 * Subclass of FileProvider that adds no behaviour of its own.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import androidx.core.content.FileProvider;

public class EasyFileProvider extends FileProvider {

}
