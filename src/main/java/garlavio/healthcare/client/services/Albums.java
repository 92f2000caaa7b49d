/*
 * Wraps the album endpoints under /albums for a GarlavioClient. Each method checks its ids and
 * objects and then opens a request through the client, passing the path as separate parts. For
 * POST and PUT it writes the body and then reads the typed reply. Listing methods instead return a
 * CollectionResource built from the client, a path and one of the static list types. The class
 * holds only the client. Failed argument checks throw IllegalArgumentException before any
 * connection is opened.
 */
package garlavio.healthcare.client.services;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.List;

import garlavio.healthcare.client.CollectionResource;
import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.WriteableConnection;
import garlavio.healthcare.data.documents.Album;
import garlavio.healthcare.data.documents.Image;

public class Albums {
	/**
	 * Base path that every request starts from; the listing methods concatenate it directly, e.g.
	 * byProfile("p7") gives "/albums/byProfile/p7".
	 */
	private final static String path = "/albums";
	 
	/**
	 * Anonymous TypeReference subclasses keep the generic element type, which List.class would
	 * lose, so Jackson reads replies as List<Album>, List<Image> or List<String>.
	 */
	private final static TypeReference<List<Album>> albumListType = new TypeReference<List<Album>>(){};
	private final static TypeReference<List<Image>> imageListType = new TypeReference<List<Image>>(){};
	private final static TypeReference<List<String>> idListType = new TypeReference<List<String>>(){};
	private final GarlavioClient client;

	public Albums(GarlavioClient client) {
		this.client = client;
	}
	
	/**
	 * Posts one image to /albums/{albumId}/images and returns the reply read as a String. A null
	 * or empty albumId is rejected, while a whitespace-only one passes the check.
	 */
	public String addImageToAlbum(final String albumId, final Image image) throws IOException {
		if (albumId == null || albumId.equals(""))
			throw new IllegalArgumentException("album cannot be null or empty");
		if (image == null)
			throw new IllegalArgumentException("image cannot be null");
		WriteableConnection connection = client.post(path, "/", albumId, "/images");
		// The body is written before read, because read returns the reply to what was sent here.
		connection.write(image);
		return connection.read(String.class);
	}
	
	/**
	 * Sends the whole list in one POST to /albums/{albumId}/images/addMore and reads the reply as
	 * a List<String> through idListType. Only the list reference is checked, so an empty list or
	 * null elements are written as given.
	 */
	public List<String> addImagesToAlbum(final String albumId, final List<Image> images) throws IOException {
		if (albumId == null || albumId.equals(""))
			throw new IllegalArgumentException("album cannot be null or empty");
		if (images == null)
			throw new IllegalArgumentException("images list cannot be null");
		WriteableConnection connection = client.post(path, "/", albumId, "/images/addMore");
		connection.write(images);
		return connection.read(idListType);
	}
	
	/**
	 * Returns a collection handle for /albums/byProfile/{profileId}. It declares no IOException
	 * because this method opens no connection itself.
	 */
	public CollectionResource<Album> byProfile(final String profileId) {
		if (profileId == null || profileId.equals(""))
			throw new IllegalArgumentException("profile cannot be null or empty");
		return new CollectionResource<Album>(client, path + "/byProfile/" + profileId, albumListType);
	}
	
	/**
	 * Posts the album to /albums itself and returns the reply read as a String.
	 */
	public String createAlbum(final Album album) throws IOException {
		WriteableConnection connection = client.post(path);
		connection.write(album);
		return connection.read(String.class);
	}
	
	public Boolean deleteAlbum(final String albumId) throws IOException {
		if (albumId == null || albumId.equals(""))
			throw new IllegalArgumentException("album cannot be null or empty");
		// delete_ returns a connection whose reply is read as a Boolean; the path parts spell
		// /albums/{albumId}.
		return client.delete_(path, "/", albumId).read(Boolean.class);
	}
	
	public Boolean deleteImage(final String albumId, final String imageId) throws IOException {
		if (albumId == null || albumId.equals("")) 
			throw new IllegalArgumentException("album cannot be null or empty");
		if (imageId == null || imageId.equals(""))
			throw new IllegalArgumentException("image cannot be null or empty");
		// Both ids are checked before the DELETE on /albums/{albumId}/images/{imageId}, whose
		// reply is read as a Boolean.
		return client.delete_(path, "/", albumId, "/images/", imageId).read(Boolean.class);
	}
	
	public Image getImage(final String albumId, final String imageId) throws IOException {
		if (albumId == null || albumId.equals("")) 
			throw new IllegalArgumentException("album cannot be null or empty");
		if (imageId == null || imageId.equals(""))
			throw new IllegalArgumentException("image cannot be null or empty");
		// Reads the image stored at /albums/{albumId}/images/{imageId} and maps it to an Image.
		return client.get(path, "/", albumId, "/images/", imageId).read(Image.class);
	}
	
	public Image getImageAsThumbnail(final String albumId, final String imageId, final Integer thumbnailSize) throws IOException {
		if (albumId == null || albumId.equals("")) 
			throw new IllegalArgumentException("album cannot be null or empty");
		if (imageId == null || imageId.equals(""))
			throw new IllegalArgumentException("image cannot be null or empty");
		if (thumbnailSize == null)
			throw new IllegalArgumentException("thumbnail size cannot be null");
		// The size is appended as a query part. For example, album "a1", image "i1" and size 128
		// give /albums/a1/images/i1?thumbnail=128. Only null is rejected, so zero or negative
		// sizes are sent as given.
		return client.get(path, "/", albumId, "/images/", imageId, "?thumbnail=", thumbnailSize.toString()).read(Image.class);
	}
	
	public CollectionResource<Image> getImagesFromAlbum(final String albumId) {
		if (albumId == null || albumId.equals(""))
			throw new IllegalArgumentException("album cannot be null or empty");
		// Same handle pattern as byProfile, for /albums/{albumId}/images, with imageListType so
		// that elements come back as Image.
		return new CollectionResource<Image>(client, path + "/" + albumId + "/images", imageListType);
	}
	
	public Boolean updateAlbum(final String albumId, final Album album) throws IOException {
		if (albumId == null || albumId.equals(""))
			throw new IllegalArgumentException("albumId cannot be null or empty");
		if (album == null)
			throw new IllegalArgumentException("album cannot be null");
		// PUT on /albums/{albumId}. The album is written first and the Boolean reply is returned
		// as read.
		WriteableConnection connection = client.put(path, "/", albumId);
		connection.write(album);
		return connection.read(Boolean.class);
	}
	
	public Boolean updateImage(final String albumId, final String imageId, final Image image) throws IOException {
		if (albumId == null || albumId.equals(""))
			throw new IllegalArgumentException("album cannot be null or empty");
		if (imageId == null || imageId.equals(""))
			throw new IllegalArgumentException("imageId cannot be null or empty");
		if (image == null)
			throw new IllegalArgumentException("image cannot be null");
		// Three checks, then a PUT on /albums/{albumId}/images/{imageId}. The image is the body
		// and the reply is read as a Boolean.
		WriteableConnection connection = client.put(path, "/", albumId, "/images/", imageId);
		connection.write(image);
		return connection.read(Boolean.class);
	}
}
