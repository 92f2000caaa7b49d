package garlavio.healthcare.client.services;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.List;

import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.WriteableConnection;
import garlavio.healthcare.data.vital.Segment;

public class Segments {
	private final static String path = "/segments";
	private final static TypeReference<List<Segment>> listType = new TypeReference<List<Segment>>(){};
	private final GarlavioClient client;

	public Segments(GarlavioClient client) {
		this.client = client;
	}
	
	/**
	 * Adds segments
	 * @param segments
	 * @return
	 * @throws IOException
	 */
	public List<Segment> add(List<Segment> segments) throws IOException {
		// The whole batch goes to /addMore in one request, and the server's list is returned.
		WriteableConnection connection = client.post(path, "/addMore");
		connection.write(segments);
		return connection.read(listType);
	}

	/**
	 * Adds a segment
	 * @param segment
	 * @return
	 * @throws IOException
	 */
	public Segment add(Segment segment) throws IOException {
		WriteableConnection connection = client.post(path);
		connection.write(segment);
		return connection.read(Segment.class);
	}

	/**
	 * Deletes a segment
	 * @param segmentId
	 */
	public void delete(String segmentId) {
		client.delete_(path, "/", segmentId).getResult();
	}

	/**
	 * Delete the complete segment collection of a wave
	 * @param waveId
	 */
	public void deleteByWave(String waveId) {
		// getResult() completes the DELETE, and its value is dropped.
		client.delete_(path, "/byWave/", waveId).getResult();
	}

	/**
	 * Gets a segment
	 * @param segmentId
	 * @return
	 * @throws IOException
	 */
	public Segment get(String segmentId) throws IOException {
		return client.get(path, "/", segmentId).read(Segment.class);
	}

	/**
	 * Gets the complete segment collection of a wave
	 * @param waveId
	 * @return
	 */
	public SegmentCollection getByWave(final String waveId) {
		// Returned as SegmentCollection so callers can toggle includeS3 before fetching. The flag
		// starts as false.
		return new SegmentCollection(client, path + "/byWave/" + waveId, listType);
	}

	/**
	 * Gets a list of segments in the range of begin and end of the given segment
	 * @param segment
	 * @return
	 * @throws IOException
	 */
	public List<Segment> getInRange(final Segment segment) throws IOException {
		// POST lets the whole segment travel as the body, and its begin and end bound the result.
		WriteableConnection connection = client.post(path, "/inRange");
		connection.write(segment);
		return connection.read(listType);
	}
}
