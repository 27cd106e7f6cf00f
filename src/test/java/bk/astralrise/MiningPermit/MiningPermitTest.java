package bk.astralrise.MiningPermit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test starts the plug-in on the stand-in server and types console lines, as in README.md. */
public class MiningPermitTest {
	/**
	 * Used as the server's plugins folder; the server puts the plug-in's files in a sub-folder
	 * named after plugin.yml's name, which config() expects to be MiningPermit.
	 */
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	/**
	 * Each call builds a new Server, whose constructor enables the plug-in, so the Enabled and
	 * Disabled log lines both land in the returned text along with every message and event result.
	 */
	private String run(String... lines) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		new Server(plugins.getRoot(), new PrintStream(printed, true, "UTF-8")).run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return printed.toString("UTF-8");
	}

	private File config() {
		return new File(plugins.getRoot(), "MiningPermit/config.yml");
	}

	/**
	 * The newline appended to each expected line means the expected text must end a printed line,
	 * though anything may come before it; the order of the lines is not checked.
	 */
	private static void assertLines(String printed, String... lines) {
		for (String line : lines) {
			assertThat(printed, containsString(line + "\n"));
		}
	}

	@Test
	public void startWritesTheConfigAndKeepsAnEditedValue() throws Exception {
		// With no config.yml yet, an empty run is expected to leave the plug-in's default file
		// behind, header comments included.
		assertLines(run(), "[INFO] MiningPermit 1.0: Enabled.", "[INFO] MiningPermit 1.0: Disabled.");
		String written = new String(Files.readAllBytes(config().toPath()), UTF_8);
		assertLines(written, "# MiningLayer = layer below which you cant mine without a permit.", "# Every 20 server ticks = 1 second.",
				"MiningPermit:", "  MiningLayer: 30", "  PermitCost: 500", "  ExpiresIn: 20000");
		// The edited layer of 10 must survive a restart: breaking at 10 is allowed and the file
		// still says 10 afterwards, so saving on start must not overwrite a value the file already
		// has.
		Files.write(config().toPath(), written.replace("MiningLayer: 30", "MiningLayer: 10").getBytes(UTF_8));
		assertLines(run("join Ann", "break Ann 10"), "break Ann 10: allowed");
		assertLines(new String(Files.readAllBytes(config().toPath()), UTF_8), "  MiningLayer: 10");
	}

	private void assertLayerRules(String action, String refusal) throws Exception {
		// Ann has neither a permit nor op, Op is an operator and Bob gets a permit from Op, so
		// with the default layer of 30 only Ann at 29 is cancelled; 30 itself is allowed, which
		// pins the rule as strictly below the layer.
		assertLines(run("join Ann", "join Op", "op Op", "join Bob", "Op /givepermit Bob", action + " Ann 29", action + " Ann 30", action + " Op 0", action + " Bob 0"),
				"[Ann] §c" + refusal, action + " Ann 29: cancelled", action + " Ann 30: allowed", action + " Op 0: allowed", action + " Bob 0: allowed");
	}

	@Test
	public void breakingBelowTheLayerNeedsAPermitOrOp() throws Exception {
		assertLayerRules("break", "You are not permitted to Mine Here. Please buy a permit");
	}

	@Test
	public void placingBelowTheLayerNeedsAPermitOrOp() throws Exception {
		assertLayerRules("place", "You are not permitted to build Here. Please buy a permit");
	}

	@Test
	public void buyingAPermitChargesListsAndExpires() throws Exception {
		// The folder must be made by hand, since in this test's fresh folder the plug-in has not
		// yet run to create it.
		config().getParentFile().mkdirs();
		// Only ExpiresIn is set, to 20 ticks, so the cost still reads its default of 500, as Ann's
		// 600 falling to 100 shows.
		Files.write(config().toPath(), "MiningPermit:\n  ExpiresIn: 20\n".getBytes(UTF_8));
		// The wait of 80 ticks sleeps 80 × 50 ms = 4 s, well past the 20-tick expiry of 1 s,
		// leaving the scheduler's background thread time to revoke the permit before the second
		// break.
		assertLines(run("join Ann 600", "perm Ann miningpermit.buy", "Ann /buypermit", "balance Ann", "break Ann 5", "wait 80", "break Ann 5"),
				"[Ann] §aYou have bought a permit!!", "Ann has 100.0", "break Ann 5: allowed", "[Ann] §cYour permit has expired.", "break Ann 5: cancelled");
	}

	@Test
	public void givingAPermitIsFreeForOpsAndPaidByGiveNodeHolders() throws Exception {
		// Op is an operator, so his gift costs nothing and he keeps 100; Gus holds only the give
		// node and pays the 500 cost, 700 falling to 200.
		assertLines(run("join Op 100", "op Op", "join Gus 700", "perm Gus miningpermit.give", "join Ann", "join Bob",
				"Op /givepermit Ann", "Gus /givepermit Bob", "balance Op", "balance Gus", "break Ann 5", "break Bob 5"),
				"[Op] §aYou have sent a permit!!", "[Gus] §aYou have sent a permit!!", "[Bob] §aSomeone has bought you a mining permit !!!",
				"Op has 100.0", "Gus has 200.0", "break Ann 5: allowed", "break Bob 5: allowed");
	}

	@Test
	public void takingAPermit() throws Exception {
		String printed = run("join Op", "op Op", "join Ann", "Op /givepermit Ann", "Op /takepermit Ann", "break Ann 5");
		assertLines(printed, "[Op] §9The players mining permit has been revoked.", "[Ann] §cYour current mining permit has been revoked.", "break Ann 5: cancelled");
		// The usage text, with its <player> placeholder, prints only when a command returns false,
		// so its absence shows each command here succeeded.
		assertThat(printed, not(containsString("<player>")));
	}

	@Test
	public void banningRevokesThePermitAndBarsBuying() throws Exception {
		// Ann pays 500 of her 600, then the ban revokes the permit; the second purchase is refused
		// and her balance stays 100, so she is neither charged again nor refunded.
		String printed = run("join Op", "op Op", "join Ann 600", "perm Ann miningpermit.buy", "Ann /buypermit", "Op /banpermit Ann", "Ann /buypermit", "break Ann 5", "balance Ann");
		assertLines(printed, "[Ann] §cYour mining permit has been revoked and you are now banned from buying mining permits.",
				"[Ann] §cYou are not allowed to buy mining permits", "break Ann 5: cancelled", "Ann has 100.0");
		assertThat(printed, not(containsString("<player>")));
	}

	@Test
	public void unbanningLetsThePlayerBuyAgain() throws Exception {
		String printed = run("join Op", "op Op", "join Ann 600", "perm Ann miningpermit.buy", "Op /banpermit Ann", "Op /unbanpermit Ann", "Ann /buypermit");
		assertLines(printed, "[Op] §aThat player can now buy mining permits!!!", "[Ann] §aYou have bought a permit!!");
		assertThat(printed, not(containsString("<player>")));
	}

	@Test
	public void buyingIsRefusedToTheConsoleWithoutANodeWhenBannedHeldOrTooPoor() throws Exception {
		// Each buyer fails for a different reason: the console cannot buy, Ann lacks the buy node
		// and also gets the usage line, Bob, holding miningpermit.admin and miningpermit.no, gets
		// the refusal a banned player gets, Cat's second purchase finds the permit she just
		// bought, and Dan's 499 is one short of 500 and stays untouched.
		assertLines(run("join Ann 600", "join Bob 600", "perm Bob miningpermit.admin", "perm Bob miningpermit.no", "join Cat 600", "perm Cat miningpermit.buy",
				"join Dan 499", "perm Dan miningpermit.buy", "/buypermit", "Ann /buypermit", "Bob /buypermit", "Cat /buypermit", "Cat /buypermit", "Dan /buypermit", "balance Dan"),
				"[INFO] MiningPermit 1.0: The/buypermit command can only be used in game.", "[Ann] §cyou do not have permission to do this.", "[Ann] /buypermit",
				"[Bob] §cYou are not allowed to buy mining permits", "[Cat] §cYou already have a permit is already enabled.",
				"[Dan] §cYou do not have enough money to buy a permit.", "Dan has 499.0");
	}

	@Test
	public void givingTakingBanningAndUnbanningAreRefusedFromTheConsoleOrWhenTheTargetIsNotInThatStateOrOnline() throws Exception {
		// Gus has 499, one under the cost, so his gift fails and Bob, still without a permit, is
		// cancelled at 5; the commands given with no target, or naming Zed who never joined, are
		// expected to print their usage.
		assertLines(run("join Op", "op Op", "join Gus 499", "perm Gus miningpermit.give", "join Ann", "join Bob", "Op /givepermit Ann", "Op /givepermit Ann",
				"Gus /givepermit Bob", "break Bob 5", "Op /takepermit Bob", "Op /unbanpermit Bob", "/takepermit Ann", "Op /givepermit", "Op /banpermit Zed", "Op /unbanpermit Zed"),
				"[Op] §cThis player already has a mining permit.", "[Gus] §cYou do not have enough money to buy a permit.", "break Bob 5: cancelled",
				"[Op] §cThat player does not have a mining permit to take!!!", "[Op] §cThat player wasnt banned from buying miningpermits!",
				"[INFO] MiningPermit 1.0: The /takepermit command can only be used in game.", "[Op] /givepermit <player>", "[Op] /banpermit <player>", "[Op] /unbanpermit <player>");
	}
}
