package no.pelnora.m2.netspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import no.pelnora.keystore.Profile;
import no.pelnora.keystore.Profile2;
import no.pelnora.keystore.Provider;
import no.pelnora.m2.Circles;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.persist.FilePersistStore;
import no.pelnora.m2.social.CircleClient;
import no.pelnora.stubs.CircleRepository;
import no.pelnora.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Circles loaded from their files, created, kept in the repository and invited to by mail.
 */
public class NetspaceManagerTest {
	CircleRepository web;

	@Before
	public void setUp() throws Exception {
		Circles.dataDir();
		web = CircleRepository.start(0);
		Config.repoUrl = web.url();
		Config.peerUrl = web.url();
	}

	@After
	public void tearDown() {
		web.stop();
	}

	@Test
	public void circlesLoadFromTheirFilesAndACreatedCircleIsThereAfterAReload() throws Exception {
		FileUtil.writeFile(Config.dataDir + "/friends.circle", Circles.circle("c-file", "Friends", Provider.manual).toBytes(), false);
		FileUtil.writeFile(FilePersistStore.getStorageDir() + "/c-stored/info.dat",
				Circles.circle("c-stored", "Work", Provider.organization).toBytes(), false);
		Circles.Manager manager = new Circles.Manager();
		manager.loadAllNetspaces(null);
		assertEquals("Friends", manager.getNetspace("c-file").getCircleName());
		assertEquals(Provider.organization, manager.getNetspace("c-stored").getPeerRegistry().getProvider());

		String id = manager.createNetspace(null, null, "Club", "ann; bob", new byte[0], "a club", true, false, false,
				false, true, false, "", Provider.organization, "", "", "", false, "", "").getPeerRegistry().getId();
		Circles.Manager reloaded = new Circles.Manager();
		reloaded.loadAllNetspaces(null);
		assertTrue(reloaded.hasCircle("Club"));
		assertEquals("ann; bob", reloaded.getNetspace(id).getPeerRegistry().getOwners());
		assertEquals("a club", reloaded.getNetspace(id).getPeerRegistry().getDescription());
		assertEquals(3, reloaded.getNetspaces().size());
	}

	@Test
	public void aCircleUploadedToTheRepositoryIsListedAndGoneAfterRemove() throws Exception {
		Profile2 circle = Circles.circle("c-shared", "Shared", Provider.organization);
		assertEquals("ok", CircleClient.uploadCircle(circle, "owner", "pwd"));
		Map circles = CircleClient.getAllCircles();
		assertEquals("Shared", ((Profile) circles.get("c-shared")).getName());
		assertFalse(new File(FilePersistStore.getStorageDir() + "/c-shared/info.temp").exists());

		assertEquals("ok", CircleClient.removeCircle("c-shared", "owner", "pwd"));
		assertTrue(CircleClient.getAllCircles().isEmpty());
	}

	@Test
	public void anInvitationMailReachesTheMailServerAndTheLinkIsShortened() throws Exception {
		Circles.Manager manager = new Circles.Manager();
		Profile2 circle = Circles.circle("c-invite", "Invite", Provider.organization);
		String text = manager.createInviteText(circle, "circle");
		assertTrue(text, text.contains(web.url() + "/l/c0"));
		assertTrue(web.links.get("c0").contains("id=" + circle.getDescription()));

		assertTrue(manager.sendNetspaceInvite(text, "a@x.example; b@y.example", circle, "me"));
		assertEquals(1, web.mails.size());
		assertEquals("a@x.example, b@y.example", web.mails.get(0).get("to"));
		assertTrue(web.mails.get(0).get("message").startsWith(text));
	}

	@Test
	public void aLongReplyKeepsTheLinkAsItIs() throws Exception {
		Config.peerUrl = web.url() + "/nowhere";
		String link = "http://install-host.example/install?type=t";
		assertEquals(link, new Circles.Manager().shortenLink(link));
		assertNull(web.links.get("c0"));
	}
}
