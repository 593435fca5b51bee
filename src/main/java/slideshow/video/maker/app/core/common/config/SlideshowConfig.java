package slideshow.video.maker.app.core.common.config;

/**
 * Slideshow timing. ImageCreatorService renders ticksPerImage + 5 = 30 frames per image, which is
 * what PreviewActivity's seek bar counts in.
 */
public class SlideshowConfig {
    /**
     * Read into ImageCreatorService.FRAMES_PER_IMAGE once, at class load; 25 gives 30.
     */
    public static float ticksPerImage = 25.0f;
}
