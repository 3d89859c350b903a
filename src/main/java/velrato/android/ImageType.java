/*
 * Image categories; getPrefixedPath in AssetLoader maps each one to a path prefix.
 */
package velrato.android;

/**
 * The different types of image assets that AssetLoader can resolve and load.
 */
public enum ImageType {
	VIDEO, THUMBNAIL, STILL, ICON, PROFILEPIC
}
