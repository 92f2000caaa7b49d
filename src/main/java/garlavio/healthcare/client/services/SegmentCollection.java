/*
 * Extends CollectionResource for segments with an includeS3 flag. buildURI appends the flag to the
 * parent's URI.
 */
package garlavio.healthcare.client.services;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import garlavio.healthcare.client.CollectionResource;
import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.data.vital.Segment;

public class SegmentCollection extends CollectionResource<Segment> {
	/**
	 * Starts false, so without a call to includeS3() the URI ends in "&includeS3=false".
	 */
	private boolean includeS3;

	public SegmentCollection(GarlavioClient client, String path, TypeReference<List<Segment>> returnType) {
		super(client, path, returnType);
	}
	
	@Override
	protected String buildURI() {
		return super.buildURI() + "&includeS3=" + this.includeS3;
	}
	
	public void excludeS3() {
		this.includeS3 = false;
	}
	
	public void includeS3() {
		this.includeS3 = true;
	}
}
