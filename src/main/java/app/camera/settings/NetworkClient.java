package app.camera.settings;

/**
 * Network side of a camera device; CameraDevice keeps one per camera.
 */
public class NetworkClient {
}
