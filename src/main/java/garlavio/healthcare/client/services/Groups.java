/*
 * Client for groups under /groups. It creates, updates and deletes groups, and adds or removes
 * profile memberships through GroupAccess bodies. Listing methods return CollectionResource
 * handles over Group, GroupAccess or Profile lists, depending on the path. Each id argument is
 * checked for null or empty, and each body for null, before the client is called.
 */
package garlavio.healthcare.client.services;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.List;

import garlavio.healthcare.client.CollectionResource;
import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.WriteableConnection;
import garlavio.healthcare.data.profiles.Group;
import garlavio.healthcare.data.profiles.GroupAccess;
import garlavio.healthcare.data.profiles.Profile;

public class Groups {
	private final static String path = "/groups";
	private final static TypeReference<List<Group>> listType = new TypeReference<List<Group>>(){};
	private final static TypeReference<List<GroupAccess>> memberListType = new TypeReference<List<GroupAccess>>(){};
	private final static TypeReference<List<Profile>> profileListType = new TypeReference<List<Profile>>(){};
	private final GarlavioClient client;

	public Groups(GarlavioClient client) {
		this.client = client;
	}
	
	/**
	 * Posts the GroupAccess to /groups/{groupId}/add and returns the Boolean reply. The group id
	 * travels in the path and the member details in the body.
	 */
	public Boolean addProfileToGroup(String groupId, GroupAccess membership) throws IOException {
		if (groupId == null || groupId.isEmpty())
			throw new IllegalArgumentException("Group cannot be null or empty");
		if (membership == null)
			throw new IllegalArgumentException("Member cannot be null");
		WriteableConnection connection = client.post(path, "/", groupId, "/add");
		connection.write(membership);
		return connection.read(Boolean.class);
	}
	
	/**
	 * Posts the new group to /groups and reads the reply back as a Group.
	 */
	public Group create(Group group) throws IOException {
		if (group == null)
			throw new IllegalArgumentException("Group cannot be null");
		WriteableConnection connection = client.post(path);
		connection.write(group);
		return connection.read(Group.class);
	}
	
	public void deleteGroup(String groupId) {
		if (groupId == null || groupId.isEmpty())
			throw new IllegalArgumentException("Group cannot be null or empty");
		// Reads nothing back, so no result reaches the caller; getResult() sends the DELETE.
		client.delete_(path, "/", groupId).getResult();
	}
	
	/**
	 * Lists groups from /groups with no argument to check.
	 */
	public CollectionResource<Group> get() {
		return new CollectionResource<Group>(client, path, listType);
	}
	
	public CollectionResource<GroupAccess> getAccessByGroup(String groupId) {
		if (groupId == null || groupId.isEmpty())
			throw new IllegalArgumentException("Group cannot be null or empty");
		// Access by group and access by profile share memberListType, since both paths return
		// GroupAccess lists.
		return new CollectionResource<GroupAccess>(client, path + "/accessByGroup/" + groupId, memberListType);
	}
	
	public CollectionResource<GroupAccess> getAccessByProfile(String profileId) {
		if (profileId == null || profileId.isEmpty())
			throw new IllegalArgumentException("Profile cannot be null or empty");
		return new CollectionResource<GroupAccess>(client, path + "/accessByProfile/" + profileId, memberListType);
	}
	
	public CollectionResource<Profile> getGroupMember(String groupId) {
		if (groupId == null || groupId.isEmpty())
			throw new IllegalArgumentException("Group cannot be null or empty");
		// Reads profiles, not access entries, for the group at /groups/profilesByGroup/{groupId},
		// through profileListType.
		return new CollectionResource<Profile>(client, path + "/profilesByGroup/" + groupId, profileListType);
	}
	
	public CollectionResource<Group> getGroupsFromProfile(String profileId) {
		if (profileId == null || profileId.isEmpty())
			throw new IllegalArgumentException("Profile cannot be null or empty");
		// Groups of a profile come from /groups/byProfile/{profileId} and reuse listType.
		return new CollectionResource<Group>(client, path + "/byProfile/" + profileId, listType);
	}
	
	public Boolean removeProfileFromGroup(String groupId, String profileId) throws IOException {
		if (groupId == null || groupId.isEmpty())
			throw new IllegalArgumentException("Group cannot be null or empty");
		if (profileId == null || profileId.isEmpty())
			throw new IllegalArgumentException("Profile cannot be null or empty");
		// Removal is a DELETE on /groups/{groupId}/remove/{profileId}, with both ids checked
		// first. The reply is read as a Boolean.
		return client.delete_(path, "/", groupId, "/remove/", profileId).read(Boolean.class);
	}
	
	public void update(String groupId, Group group) throws IOException {
		if (groupId == null || groupId.isEmpty())
			throw new IllegalArgumentException("Id cannot be null or empty");
		if (group == null)
			throw new IllegalArgumentException("Group cannot be null");
		// PUT on /groups/{groupId} with the group as the body.
		WriteableConnection connection = client.put(path, "/", groupId);
		connection.write(group);
		// getResult() completes the exchange after the body is written; the caller gets no outcome.
		connection.getResult();
	}
}
