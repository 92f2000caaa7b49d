/*
 * Exercises each client service class against a local measurement service: registration and login,
 * measurements, segments and vitals, albums and images, groups and favourites, paging and search
 * of collections, and error reporting. Every test gets a new service and client from @Before, and
 * @After stops the service, so no stored data carries over between tests. Most calls need an
 * access token. signIn registers and logs in a profile and hands the result to the client, after
 * which requests act as that profile until another sign-in replaces it. The tests rely on each
 * asList call giving the collection's current results after a change.
 */
package garlavio.healthcare.client.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import garlavio.healthcare.client.CollectionResource;
import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.search.Field;
import garlavio.healthcare.data.base.ObjectLink;
import garlavio.healthcare.data.base.Response;
import garlavio.healthcare.data.documents.Album;
import garlavio.healthcare.data.documents.Image;
import garlavio.healthcare.data.profiles.Authentification;
import garlavio.healthcare.data.profiles.Group;
import garlavio.healthcare.data.profiles.GroupAccess;
import garlavio.healthcare.data.profiles.Profile;
import garlavio.healthcare.data.vital.Measurement;
import garlavio.healthcare.data.vital.Segment;
import garlavio.healthcare.data.vital.Vital;
import standin.MeasurementServiceStandIn;

/**
 * The client's services against the measurement-service stand-in, as a caller uses them.
 */
public class ServicesTest {

    private MeasurementServiceStandIn service;
    private GarlavioClient client;

    @Before
    public void startService() throws IOException {
        // A new service per test means profile names such as those reused across tests never
        // collide.
        service = new MeasurementServiceStandIn(0);
        client = new GarlavioClient(service.getBaseUrl(), 5000);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * A profile with only a name and password, which is enough to register and log in.
     */
    private static Profile profile(String name, String password) {
        Profile p = new Profile();
        p.setProfileName(name);
        p.setPassword(password);
        return p;
    }

    /** Registers and logs in; the client then sends that profile's token. Returns its id. */
    private String signIn(String name) throws IOException {
        Profiles profiles = new Profiles(client);
        profiles.register(profile(name, "secret"));
        Authentification auth = profiles.login(profile(name, "secret"));
        // From here the client sends this profile's token; a later signIn on the same client
        // replaces it.
        client.setAuthentification(auth);
        return auth.getProfile().getId();
    }

    /**
     * Builds a segment from its wave, its start and end, and light amplitudes; a null wave is used
     * when the segment only serves as a range query.
     */
    private static Segment segment(String wave, long start, long end, byte... light) {
        Segment s = new Segment();
        s.setWave(wave);
        s.setStart(start);
        s.setEnd(end);
        s.setLightAmplitude(light);
        return s;
    }

    /**
     * Real PNG bytes of the given size, all black because a new BufferedImage starts at zero, so
     * the service can decode it to make thumbnails.
     */
    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Copies whatever asList returns at that moment, so each assertion sees the collection's
     * results after the latest change.
     */
    private static <T> List<T> list(CollectionResource<T> resource) {
        return new ArrayList<T>(resource.asList());
    }

    @Test
    public void registersLogsInAndUsesTheAccessToken() throws IOException {
        Profiles profiles = new Profiles(client);
        Profile anna = profile("anna maria", "secret");
        anna.setGoogleId("g-17");
        anna.setFirstName("Anna");
        anna.setBirthYear(1980);

        // The name is free before registration.
        assertFalse(profiles.exists("anna maria"));
        Response<Profile> registered = profiles.register(anna);
        String id = registered.getPayLoad().getId();
        assertNotNull(id);
        assertTrue(profiles.exists("anna maria"));
        // Registering the same name again does not throw. It returns no payload and the status
        // profileNameTaken.
        Response<Profile> again = profiles.register(anna);
        assertNull(again.getPayLoad());
        assertEquals("profileNameTaken", again.getStatus().iterator().next().getName());

        // Without a token the service refuses everything but registration and login.
        try {
            // Without a token, getById throws IOException carrying the service's message.
            profiles.getById(id);
            fail();
        } catch (IOException expected) {
            assertEquals("access token missing or unknown", expected.getMessage());
        }

        Authentification auth = profiles.login(profile("anna maria", "secret"));
        assertEquals(id, auth.getProfile().getId());
        assertEquals(Integer.valueOf(1980), auth.getProfile().getBirthYear());
        Profile byGoogle = new Profile();
        byGoogle.setProfileName("anna maria");
        byGoogle.setGoogleId("g-17");
        // A login by profile name and the id stored at registration resolves to the same profile.
        assertEquals(id, profiles.loginWithGoogle(byGoogle).getProfile().getId());

        client.setAuthentification(auth);
        assertEquals("Anna", profiles.getById(id).getFirstName());
        anna.setLastName("Berg");
        // update reports success, and the change is visible on the next read.
        assertTrue(profiles.update(id, anna));
        assertEquals("Berg", profiles.getById(id).getLastName());
        // Deleting the profile frees its name again.
        profiles.delete(id);
        assertFalse(profiles.exists("anna maria"));
    }

    @Test
    public void storesMeasurementsSegmentsAndVitals() throws Exception {
        String me = signIn("carl");
        Measurements measurements = new Measurements(client);
        Segments segments = new Segments(client);
        Vitals vitals = new Vitals(client);

        Measurement m = new Measurement();
        m.setCaption("morning");
        m.setHrvScore(61);
        m.setProfile(me);
        // create returns the stored measurement with the id the service gave it.
        String id = measurements.create(m).getId();
        Measurement read = list(measurements.getByProfile(me)).get(0);
        assertEquals(id, read.getId());
        assertEquals("morning", read.getCaption());
        // An object link built from a measurement that was read back resolves to the full stored
        // measurement, score included.
        Measurement linked = client.getFromLink(read.buildObjectLink());
        assertEquals(Integer.valueOf(61), linked.getHrvScore());
        m.setCaption("evening");
        measurements.update(id, m);
        assertEquals("evening", measurements.get(id).getCaption());

        List<Segment> stored = segments.add(Arrays.asList(segment("w1", 0, 10, (byte) 1, (byte) -2), segment("w1", 10, 20, (byte) 3)));
        assertEquals(2, stored.size());
        SegmentCollection ofWave = segments.getByWave("w1");
        // Listings leave out the light amplitude by default; includeS3 on the collection makes
        // later reads carry it.
        assertNull(list(ofWave).get(0).getLightAmplitude());
        ofWave.includeS3();
        assertArrayEquals(new byte[] {1, -2}, list(ofWave).get(0).getLightAmplitude());
        // The range 5..25 matches only the 10..20 segment. The 0..10 segment, which starts before
        // 5, is left out.
        assertEquals(stored.get(1).getId(), segments.getInRange(segment(null, 5, 25)).get(0).getId());
        assertEquals(1, segments.getInRange(segment(null, 5, 25)).size());
        segments.delete(stored.get(0).getId());
        // The same collection shows the delete on its next read.
        assertEquals(1, list(ofWave).size());
        segments.deleteByWave("w1");
        assertTrue(list(ofWave).isEmpty());

        // saveMore returns the saved vitals with their ids, in the order given.
        List<Vital> saved = vitals.saveMore(Arrays.asList(Vital.bloodPressure((short) 120, (short) 80, 1000), Vital.weight(72000, 1000)));
        assertEquals(Short.valueOf((short) 120), list(vitals.getByProfile(me)).get(0).getSys());
        vitals.delete(saved.get(0).getId());
        // With the blood pressure deleted, the weight is listed first.
        assertEquals(Integer.valueOf(72000), list(vitals.getByProfile(me)).get(0).getW());
        assertNotNull(vitals.save(Vital.pulse((short) 64, 2000)).getId());
        // The weight and the new pulse remain.
        assertEquals(2, list(vitals.getByProfile(me)).size());

        measurements.delete(id);
        // Deleting the only measurement empties the profile's listing.
        assertTrue(list(measurements.getByProfile(me)).isEmpty());
    }

    @Test
    public void keepsAlbumsAndImages() throws IOException {
        String me = signIn("dora");
        Albums albums = new Albums(client);
        Album album = new Album();
        album.setName("skin");
        String albumId = albums.createAlbum(album);
        album.setName("scars");
        assertTrue(albums.updateAlbum(albumId, album));

        Image photo = new Image();
        photo.setName("front");
        photo.setData(png(40, 20));
        String imageId = albums.addImageToAlbum(albumId, photo);
        // Adding the same image again through the list call stores a second copy, so the album
        // counts 2 entries.
        assertEquals(1, albums.addImagesToAlbum(albumId, Collections.singletonList(photo)).size());
        Album read = list(albums.byProfile(me)).get(0);
        assertEquals("scars", read.getName());
        assertEquals(Long.valueOf(2), read.getEntryCount());

        // The image bytes come back unchanged.
        assertArrayEquals(photo.getData(), albums.getImage(albumId, imageId).getData());
        Image thumb = albums.getImageAsThumbnail(albumId, imageId, 10);
        BufferedImage small = ImageIO.read(new ByteArrayInputStream(thumb.getData()));
        assertEquals(10, small.getWidth());
        // A width of 10 for a 40 × 20 image keeps the ratio: 20 × 10 / 40 = 5.
        assertEquals(Integer.valueOf(5), thumb.getHeight());

        photo.setName("back");
        assertTrue(albums.updateImage(albumId, imageId, photo));
        assertEquals("back", albums.getImage(albumId, imageId).getName());
        assertTrue(albums.deleteImage(albumId, imageId));
        // One of the two copies remains.
        assertEquals(1, list(albums.getImagesFromAlbum(albumId)).size());
        assertTrue(albums.deleteAlbum(albumId));
        assertTrue(list(albums.byProfile(me)).isEmpty());
    }

    @Test
    public void managesGroupsAndFavourites() throws IOException {
        String ben = signIn("ben");
        // The second signIn leaves the client on the second profile's token, so the groups and
        // favourites below are made as that profile.
        String eva = signIn("eva");
        Groups groups = new Groups(client);
        Group ward = new Group();
        ward.setName("ward 3");
        String groupId = groups.create(ward).getId();

        GroupAccess proband = new GroupAccess(groupId, ben);
        // The first member is added as proband; the second is added with no access level set.
        proband.setAccessLevel(Collections.singletonList(GroupAccess.PROBAND));
        assertTrue(groups.addProfileToGroup(groupId, proband));
        assertTrue(groups.addProfileToGroup(groupId, new GroupAccess(groupId, eva)));
        // Members are listed in the order they were added.
        assertEquals(Arrays.asList("ben", "eva"),
                list(groups.getGroupMember(groupId)).stream().map(Profile::getProfileName).collect(Collectors.toList()));
        assertEquals(2, list(groups.getAccessByGroup(groupId)).size());
        assertEquals(Collections.singletonList(GroupAccess.PROBAND), list(groups.getAccessByProfile(ben)).get(0).getAccessLevel());
        ward.setName("ward 4");
        groups.update(groupId, ward);
        assertEquals("ward 4", list(groups.getGroupsFromProfile(ben)).get(0).getName());
        assertTrue(groups.removeProfileFromGroup(groupId, ben));
        // After its removal, the first profile belongs to no group.
        assertTrue(list(groups.getGroupsFromProfile(ben)).isEmpty());
        groups.deleteGroup(groupId);
        // Deleting the only group leaves the group listing empty.
        assertTrue(list(groups.get()).isEmpty());

        Favourites favourites = new Favourites(client);
        Measurement m = new Measurement();
        // The measurement exists only on this side. Its id and caption are enough to build a link,
        // and the favourites listing returns the caption from that link.
        m.setId("m-1");
        m.setCaption("rest");
        ObjectLink link = m.buildObjectLink();
        assertEquals(link, favourites.add(link));
        assertEquals("rest", list(favourites.getByProfile(eva)).get(0).getCaption());
        // Favourites are looked up and deleted by the link's hashCode.
        assertEquals(link, favourites.getByProfileAndUri(eva, link.hashCode()));
        favourites.delete(link.hashCode());
        // A lookup after the delete returns null rather than throwing.
        assertNull(favourites.getByProfileAndUri(eva, link.hashCode()));
    }

    @Test
    public void pagesAndSearchesCollections() throws IOException {
        String me = signIn("finn");
        List<Measurement> five = new ArrayList<Measurement>();
        for (int i = 1; i <= 5; i++) {
            Measurement m = new Measurement();
            // This gives run 1/10, rest 2/20, run 3/30, rest 4/40 and run 5/50 as caption and
            // score.
            m.setCaption(i % 2 == 0 ? "rest " + i : "run " + i);
            m.setHrvScore(i * 10);
            m.setProfile(me);
            five.add(m);
        }
        // All five are created in one call.
        new Measurements(client).create(five);

        CollectionResource<Measurement> mine = new Measurements(client).getByProfile(me);
        // Collections start with no page size.
        assertNull(mine.getPageSize());
        mine.setPageSize(2);
        // next() steps on while the page read last was full: 2, 2 and 1 of 5
        List<Integer> read = new ArrayList<Integer>();
        // Each pass reads one page, then next() decides whether to go on; the 1-item third page is
        // not full, so the loop stops there.
        do {
            read.add(list(mine).size());
        } while (mine.next());
        assertEquals(Arrays.asList(2, 2, 1), read);
        // Pages count from 1. Page 2 holds the third and fourth measurements, in the order they
        // were created.
        mine.setPage(2);
        assertEquals(Arrays.asList(30, 40), list(mine).stream().map(Measurement::getHrvScore).collect(Collectors.toList()));
        mine.setPage(3);
        assertEquals(1, list(mine).size());

        // Page and size are reset so every match of a search comes back on one page.
        mine.setPage(1);
        mine.setPageSize(null);
        mine.withSearchExpressions(new Field("hrvScore").greaterThan(15), new Field("caption").beginsWith("run"));
        // All expressions must hold. Run 1 fails hrvScore > 15, and the rest entries fail the
        // prefix.
        assertEquals(Arrays.asList("run 3", "run 5"), list(mine).stream().map(Measurement::getCaption).collect(Collectors.toList()));
        mine.withSearchExpressions(new Field("hrvScore").between(20, 40));
        // between includes both ends: 20, 30 and 40.
        assertEquals(3, list(mine).size());
        mine.withSearchExpressions(new Field("hrvScore").in(10, 50), new Field("caption").notContains("5"));
        assertEquals("run 1", list(mine).get(0).getCaption());
        // in(10, 50) matches run 1 and run 5, and notContains("5") drops run 5.
        assertEquals(1, list(mine).size());
        mine.withSearchExpressions(new Field("sdnn").isNull(), new Field("caption").contains("rest"));
        // No measurement has an sdnn, so isNull matches all five, and contains("rest") keeps rest
        // 2 and rest 4.
        assertEquals(2, list(mine).size());
        mine.withSearchExpressions(Collections.<Field>emptyList());
        // An empty list removes the search.
        assertEquals(5, list(mine).size());
        // with no size set, next() steps on while a page held any
        assertTrue(mine.next());
        // The first next() is true because the last page held 5 entries. The next page is empty,
        // so the second next() is false.
        assertTrue(mine.asList().isEmpty());
        assertFalse(mine.next());

        CollectionResource<Profile> named = new Profiles(client).getProfiles();
        named.withSearchExpressions(new Field("profileName").isEqual("finn"));
        // A search by exact name finds the signed-in profile.
        assertEquals(me, list(named).get(0).getId());
    }

    @Test
    public void reportsErrors() throws IOException {
        Profiles profiles = new Profiles(client);
        // Registration needs no token.
        profiles.register(profile("gina", "secret"));
        try {
            profiles.login(profile("gina", "wrong"));
            fail();
        } catch (IOException expected) {
            // A wrong password throws IOException with a message that starts with login failed.
            assertTrue(expected.getMessage().startsWith("login failed"));
        }
        try {
            // A null password here throws IllegalArgumentException rather than IOException.
            profiles.loginWithFacebook(profile("gina", null));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        client.setAuthentification(profiles.login(profile("gina", "secret")));

        try {
            new Measurements(client).get("nope");
            fail();
        } catch (IOException expected) {
            // An unknown id throws IOException that names the entry.
            assertEquals("no measurements entry nope", expected.getMessage());
        }
        // A collection whose request fails (here: no access token) comes back empty.
        CollectionResource<Measurement> bad = new Measurements(new GarlavioClient(service.getBaseUrl())).getByProfile("x");
        // A client without a token gets an empty collection rather than an exception.
        assertTrue(bad.asList().isEmpty());
        try {
            // Page sizes above 100 are refused.
            bad.setPageSize(101);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A list that includes a blank Vital is refused as a whole.
            new Vitals(client).saveMore(Arrays.asList(Vital.pulse((short) 60, 1), new Vital()));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // An empty album id with a blank image is refused with IllegalArgumentException.
            new Albums(client).addImageToAlbum("", new Image());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
