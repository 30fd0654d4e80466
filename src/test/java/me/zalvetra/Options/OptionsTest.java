/*
 * Plays each option of the plug-in with file storage through console lines and checks the results
 * in show lines, chat output and data.yml. Most tests start from an empty folder and grant rights
 * with op or perm. withStoredOptions instead seeds data.yml with Steve's values, so join, world
 * changes, quit and the API can be checked against stored data. toggle opens the menu and clicks
 * one slot: 11 is fly, 12 speed, 13 jump, 15 visibility, 16 chat and 17 montura.
 */
package me.zalvetra.Options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each option and event in file storage, played from the stand-in server's console. */
public class OptionsTest {
	/**
	 * Each stored value is the opposite of the default shown in the menu. Montura is left out, so
	 * the API still reports its default of true for it.
	 */
	private static final String STORED = "Steve:\n  FLY: 'true'\n  SPEED: 'true'\n  JUMP: 'true'\n  RECEIVECHAT: 'false'\n  VISIBILITY: 'false'\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A server whose data.yml holds Steve's options, all toggled from their defaults. */
	private ServerConsole withStoredOptions() throws Exception {
		// data.yml has to exist before ServerConsole boots the plug-in, which reads the file while
		// enabling.
		folder.newFolder("plugins", "EpicOptions");
		Files.write(folder.getRoot().toPath().resolve("plugins/EpicOptions/data.yml"), STORED.getBytes(StandardCharsets.UTF_8));
		return new ServerConsole(folder.getRoot());
	}

	/**
	 * The click follows the gui command with no wait, so it relies on console lines being handled
	 * in the order sent.
	 */
	private static void toggle(ServerConsole server, String name, int slot) throws Exception {
		server.send(name + " /epicoptions gui", "click " + name + " " + slot);
	}

	@Test
	public void toggleFlyStoresItAndClosesTheMenu() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			// Only the fly node is granted; the next test shows a click without it being refused.
			server.send("join Steve", "perm Steve epicoptions.option.fly", "wait 25");
			toggle(server, "Steve", 11);
			server.expect("[Steve] §8[§bEpicOptions§8] §aFly enabled.");
			// After the toggle the player still holds the options item, and the menu has closed.
			assertTrue(server.show("Steve").contains("may fly true | effects [] | cannot see [] | hand 1x 345:0"));
			assertTrue(server.show("Steve").endsWith("menu none"));
			// Only the toggled key is written; the other options get no entry in data.yml until
			// they are toggled.
			assertEquals("Steve:\n  FLY: 'true'\n", server.read("data.yml"));
			toggle(server, "Steve", 11);
			server.expect("§cFly disabled.");
			assertTrue(server.show("Steve").contains("may fly false"));
			// Disabling rewrites the same key to 'false' rather than removing Steve's entry.
			assertEquals("Steve:\n  FLY: 'false'\n", server.read("data.yml"));
		}
	}

	@Test
	public void eachOptionNeedsItsOwnNodeOrTheWildcard() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			// Steve holds only the speed node, so every click except slot 12 must be refused and
			// nothing stored for fly.
			server.send("join Steve", "perm Steve epicoptions.option.speed", "wait 25");
			toggle(server, "Steve", 11);
			server.expect("[Steve] §8[§bEpicOptions§8] §cYou cannot change fly.");
			assertTrue(server.show("Steve").contains("may fly false"));
			assertTrue(server.show("Steve").endsWith("menu none"));
			// A refused toggle writes nothing, so Steve has no entry in data.yml yet.
			assertFalse(server.read("data.yml").contains("Steve"));
			for (String[] option : new String[][] { { "12", "Speed" }, { "13", "Jump" }, { "15", "Visibility" },
					{ "16", "Chat" }, { "17", "Montura" } }) {
				toggle(server, "Steve", Integer.parseInt(option[0]));
				// Each expect searches only after the previous match, so the five replies must
				// arrive in click order, and only Speed is allowed.
				server.expect(option[1].equals("Speed") ? "Speed enabled." : "You cannot change");
			}
			// The speed node is kept, so the fly toggle that follows proves that the wildcard
			// alone grants fly.
			server.send("perm Steve epicoptions.option.*");
			toggle(server, "Steve", 11);
			server.expect("Fly enabled.");
		}
	}

	@Test
	public void toggleSpeedAndJumpAddAndRemoveTheirEffects() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			server.send("join Steve", "op Steve", "wait 25");
			toggle(server, "Steve", 12);
			toggle(server, "Steve", 13);
			// Effects are listed in the order they were added. The second speed click must remove
			// only speed and write SPEED: 'false'.
			assertTrue(server.show("Steve").contains("effects [SPEED 2 for 1000000 ticks, JUMP 2 for 1000000 ticks]"));
			assertEquals("Steve:\n  SPEED: 'true'\n  JUMP: 'true'\n", server.read("data.yml"));
			toggle(server, "Steve", 12);
			assertTrue(server.show("Steve").contains("effects [JUMP 2 for 1000000 ticks]"));
			assertTrue(server.read("data.yml").contains("SPEED: 'false'"));
		}
	}

	@Test
	public void chatOffStopsChatExceptFromBlockedWorlds() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			// Bob starts in blocked_world, where the plug-in does not act.
			server.send("join Steve", "join Alex", "join Bob blocked_world", "op Steve", "wait 25");
			toggle(server, "Steve", 16);
			server.send("chat Alex hello", "chat Bob from the blocked world");
			server.expect("[Alex] <Bob> from the blocked world");
			// Recipients are served in join order: for Bob's line, Steve gets his copy before
			// Alex. So before, which ends at Alex's copy, holds both messages Steve could have
			// received.
			assertFalse(server.before, server.before.contains("[Steve] <Alex> hello"));
			assertTrue(server.before, server.before.contains("[Steve] <Bob> from the blocked world"));
			assertTrue(server.read("data.yml").contains("RECEIVECHAT: 'false'"));
			toggle(server, "Steve", 16);
			server.send("chat Alex again");
			server.expect("[Steve] <Alex> again");
		}
	}

	@Test
	public void visibilityOffHidesEveryoneAndLaterJoiners() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			server.send("join Steve", "join Alex", "op Steve", "wait 25");
			// Hiding covers Alex, who is already online, and then Bob, who joins after the toggle.
			toggle(server, "Steve", 15);
			assertTrue(server.show("Steve").contains("cannot see [Alex]"));
			server.send("join Bob");
			assertTrue(server.show("Steve").contains("cannot see [Alex, Bob]"));
			assertTrue(server.read("data.yml").contains("VISIBILITY: 'false'"));
			toggle(server, "Steve", 15);
			assertTrue(server.show("Steve").contains("cannot see []"));
		}
	}

	@Test
	public void monturaDecidesWhetherOthersMayRide() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			server.send("join Steve", "join Alex", "op Steve", "wait 25");
			// Montura is on by default, so this click turns it off. Alex's ride is then refused
			// with a message to Alex, and after toggling back the same ride succeeds.
			toggle(server, "Steve", 17);
			server.send("ride Alex Steve");
			server.expect("[Alex] §8[§bEpicOptions§8] §cSteve does not let anyone ride them.");
			assertTrue(server.show("Steve").contains("passenger none"));
			toggle(server, "Steve", 17);
			server.send("ride Alex Steve");
			assertTrue(server.show("Steve").contains("passenger Alex"));
		}
	}

	@Test
	public void menuClicksAreCancelledAndTheMenuFollowsEachToggle() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			server.send("join Steve", "op Steve", "wait 25");
			// Fly and chat are toggled first so the reopened menu shows one item ON, marked
			// glowing, and one OFF, whose lore is followed directly by the ' |' separator.
			toggle(server, "Steve", 11);
			toggle(server, "Steve", 16);
			server.send("Steve /epicoptions gui");
			String menu = server.show("Steve");
			// The test server prints 'took' whenever a click is not cancelled on a slot holding an
			// item. Its absence shows the plug-in cancels menu clicks, including ones that toggle.
			assertFalse(server.before, server.before.contains(" took "));
			assertTrue(menu, menu.contains("\"§bFly\" lore [§7Player: §fSteve, §7Status: §aON] glowing"));
			assertTrue(menu, menu.contains("\"§bReceive Chat\" lore [§7Player: §fSteve, §7Status: §cOFF] |"));
			server.send("click Steve 12");
			server.expect("Speed enabled.");
			server.show("Steve");
			assertFalse(server.before, server.before.contains(" took "));
		}
	}

	@Test
	public void joinAppliesStoredOptionsAfterOneSecondAndGivesTheHotbarItem() throws Exception {
		try (ServerConsole server = withStoredOptions()) {
			// Right after the join Steve shows defaults and already holds the options item. Stored
			// values only show after the 21-tick wait, just over one second at 20 ticks a second.
			server.send("join Alex", "join Steve");
			assertTrue(server.show("Steve").startsWith("Steve | world world | may fly false | effects [] | cannot see [] | hand 1x 345:0 \"§bOptions §7(Right click)\" lore [§7Opens your options] |"));
			server.send("wait 21");
			String shown = server.show("Steve");
			assertTrue(shown, shown.contains("may fly true | effects [SPEED 2 for 1000000 ticks, JUMP 2 for 1000000 ticks] | cannot see [Alex]"));
			// Bob joins in blocked_world and gets no item, while Alex's chat must still not reach
			// Steve, whose stored chat setting is off.
			server.send("chat Alex hello", "join Bob blocked_world");
			assertTrue(server.show("Bob").contains("hand null"));
			assertFalse(server.before.contains("[Steve] <Alex> hello"));
		}
	}

	@Test
	public void hotbarItemOpensTheMenuAndStaysOutsideBlockedWorlds() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			server.send("join Steve", "use Steve");
			assertTrue(server.show("Steve").contains("menu \"§8Options\" of 27"));
			server.send("place Steve");
			server.expect("Steve could not place 1x 345:0");
			server.send("drop Steve");
			server.expect("Steve could not drop 1x 345:0");
			// In the normal world placing and dropping the item are cancelled. In blocked_world
			// the place goes ahead and takes the item out of the hand.
			server.send("world Steve blocked_world", "place Steve");
			server.expect("Steve did place 1x 345:0");
			// The hand was emptied in blocked_world, yet this drop is cancelled rather than
			// reporting nothing in hand. Entering the normal world must therefore have given the
			// item back.
			server.send("world Steve world", "drop Steve");
			server.expect("Steve could not drop");
			server.send("world Steve blocked_world", "drop Steve");
			server.expect("Steve did drop 1x 345:0");
		}
	}

	@Test
	public void blockedWorldsSuspendTheOptionsUntilThePlayerLeaves() throws Exception {
		try (ServerConsole server = withStoredOptions()) {
			// In blocked_world every option is lifted: chat reaches Steve, flight and effects are
			// gone and no one is hidden, while data.yml stays exactly as seeded.
			server.send("join Alex", "join Steve", "wait 25", "world Steve blocked_world", "chat Alex in blocked");
			server.expect("[Steve] <Alex> in blocked");
			assertTrue(server.show("Steve").contains("may fly false | effects [] | cannot see []"));
			assertEquals(STORED, server.read("data.yml"));
			// The drop empties Steve's hand in blocked_world, so the item in hand after returning,
			// like the restored options, comes from the world change.
			server.send("drop Steve", "world Steve world", "chat Alex back");
			String shown = server.show("Steve");
			assertTrue(shown, shown.contains("may fly true | effects [SPEED 2 for 1000000 ticks, JUMP 2 for 1000000 ticks] | cannot see [Alex] | hand 1x 345:0"));
			assertFalse(server.before.contains("[Steve] <Alex> back"));
		}
	}

	@Test
	public void quitDropsTheCachedOptionsSoTheNextJoinReadsThemAgain() throws Exception {
		try (ServerConsole server = withStoredOptions()) {
			server.send("join Steve", "wait 25");
			server.show("Steve");
			// getFly answers 'true' from the stored options while Steve is online. It answers
			// 'false' once the quit has dropped them, and the change made in between is picked up
			// by the next join.
			Player steve = Bukkit.getOnlinePlayers().iterator().next();
			assertEquals("true", EPICOptionsAPI.getFly(steve));
			server.send("quit Steve");
			server.expect("Steve left the game");
			assertEquals("false", EPICOptionsAPI.getFly(steve));
			Main.getInstance().getData().set("Steve.FLY", "false");
			server.send("join Steve", "wait 25");
			assertTrue(server.show("Steve").contains("may fly false | effects [SPEED 2"));
		}
	}

	@Test
	public void otherPluginsReadAndLoadOptionsThroughTheApi() throws Exception {
		try (ServerConsole server = withStoredOptions()) {
			// After only 2 ticks the API already returns the stored values, ahead of the
			// one-second apply on join.
			server.send("join Steve", "wait 2");
			server.show("Steve");
			Player steve = Bukkit.getOnlinePlayers().iterator().next();
			assertEquals("true|true|true|false|false|true", String.join("|", EPICOptionsAPI.getFly(steve), EPICOptionsAPI.getSpeed(steve),
					EPICOptionsAPI.getJump(steve), EPICOptionsAPI.getChat(steve), EPICOptionsAPI.getVisibility(steve), EPICOptionsAPI.getMontura(steve)));
			// checkMontura rereads the option from the in-memory data, so the change is seen
			// without a rejoin.
			Main.getInstance().getData().set("Steve.MONTURA", "false");
			EPICOptionsAPI.checkMontura(steve);
			assertEquals("false", EPICOptionsAPI.getMontura(steve));
		}
	}
}
