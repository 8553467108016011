/*
 * Runs the whole pipeline with the executables in stubs/. It goes once through LorveRaDriver with
 * every step, once with the steps joined by commas, once through LorveRa's main in a child JVM,
 * and once through the interactive prompts. Each run is checked through its AIC matrix, and some
 * also through their STEMOUT files, settings file or removed folders. args builds the shared
 * command line and appends the -AUTO step words.
 */
package org.LorveRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the whole pipeline with the PAUP* and STEM stand-ins of stubs/. */
public class PipelineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * An absolute path still resolves when the child process runs with the temporary folder as its
	 * working directory.
	 */
	private static final String PAUP = new File("stubs/paup").getAbsolutePath();

	/** Checks the AIC matrix of the run: one row a hypothesis, named as given, weights summing to 1. */
	private static void assertMatrix(File run, String... hypotheses) throws Exception {
		List<String> lines = Files.readAllLines(new File(run, "AICmatrix.txt").toPath());
		// Three lines are expected before the rows. The last column of each row is summed, and
		// those values must add up to 1.
		assertEquals(3 + hypotheses.length, lines.size());
		double sum = 0;
		for (int i = 0; i < hypotheses.length; i++) {
			String[] row = lines.get(3 + i).split("\t");
			assertEquals(hypotheses[i], row[0]);
			sum += Double.parseDouble(row[row.length - 1]);
		}
		assertEquals(1.0, sum, 1e-6);
	}

	private String[] args(File run, String stemDir, String... auto) {
		String[] fixed = { "-DATA", new File("example/data").getAbsolutePath(), "-GRP", new File("example/groups.txt").getAbsolutePath(),
				"-MOD", new File("example/loci.txt").getAbsolutePath(), "-REP", "4", "-RUN", run.getPath(), "-SRCH", "hsearch",
				"-THETA", "0.01", "-STEMDIR", stemDir, "-STEMEX", "stem", "-AUTO" };
		// copyOf pads the array with nulls, which arraycopy then fills with the step words.
		String[] all = java.util.Arrays.copyOf(fixed, fixed.length + auto.length);
		System.arraycopy(auto, 0, all, fixed.length, auto.length);
		return all;
	}

	@Test
	public void commandLineRunWithEveryStep() throws Exception {
		File run = new File(tmp.getRoot(), "run");
		new LorveRaDriver().passCommandLine(args(run, "stubs/STEMv1.1a", "sample", "perm", PAUP, "stem", "clean"));

		assertMatrix(run, "L1, L2", "L1, B, C");
		for (int rep = 0; rep < 4; rep++) {
			String first = Files.readAllLines(new File(run, "STEMOUT" + rep + ".txt").toPath()).get(0);
			// Row of hypothesis 0: number 0, the tree, the log line of the replicate (two drawn
			// taxa per group), a negative lnL, the AIC, and k = 1, since two species less one.
			assertTrue(first, first.matches("0\t\\(.*\\);\tA: a\\d a\\d; B: b\\d b\\d; C: c\\d c\\d\t-[\\d.E]+\t[\\d.E]+\t1"));
		}
		// With the "clean" step none of the working folders may remain.
		for (String folder : new String[] { "output", "log", "to_paup", "genetrees", "to_stem" }) {
			assertFalse(folder, new File(run, folder).exists());
		}
	}

	@Test
	public void commandLineStepsJoinedByCommasNameThePaupExecutable() throws Exception {
		File run = new File(tmp.getRoot(), "run");
		// A single argument whose comma-separated steps include the PAUP* path, with no sample
		// step.
		new LorveRaDriver().passCommandLine(args(run, "stubs/STEMv1.1a", "perm," + PAUP + ",stem"));

		assertMatrix(run, "L1, L2", "L1, B, C");
	}

	@Test
	public void olderStemFormatFromAFolderHoldingItsTemplate() throws Exception {
		File stem = tmp.newFolder("STEMv1.1a");
		for (String name : new String[] { "settings_template", "stem", "stem.jar" }) {
			Files.copy(new File("stubs/STEMv1.1a", name).toPath(), stem.toPath().resolve(name), StandardCopyOption.COPY_ATTRIBUTES);
		}
		File run = new File(tmp.getRoot(), "run");
		// A separate JVM with the test's classpath can run in the temporary folder, where the
		// relative STEM folder name "STEMv1.1a" resolves.
		ProcessBuilder pb = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "org.LorveRa.LorveRa");
		for (String arg : args(run, "STEMv1.1a", "perm", PAUP, "stem")) {
			pb.command().add(arg);
		}
		pb.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(tmp.newFile("out.txt"));
		assertEquals(0, pb.start().waitFor());

		assertMatrix(run, "L1, L2", "L1, B, C");
		List<String> settings = Files.readAllLines(new File(run, "to_stem/perm1_settings").toPath());
		// Hypothesis 1 splits L2 into B and C, giving three species. With no sample step, C keeps
		// all of c1 to c3.
		assertTrue(settings.contains("nspecies: 3"));
		assertTrue(settings.contains("C c1 c2 c3 ;"));
	}

	@Test
	public void interactiveModeAsksAgainAfterAnInvalidAnswer() throws Exception {
		Path run = tmp.getRoot().toPath().resolve("run");
		// "four" is not a usable replicate count, so the prompt is expected to ask again and then
		// accept 3.
		String answers = String.join("\n", "example/data", "example/groups.txt", "example/loci.txt", "four", "3",
				run.toString(), "sample," + PAUP + ",stem", "hsearch", "stubs/STEMv1.1a", "stem", "0.01") + "\n";
		InputStream in = System.in;
		try {
			System.setIn(new ByteArrayInputStream(answers.getBytes()));
			LorveRa.main(new String[0]);
		} finally {
			System.setIn(in);
		}
		// The steps have no "perm", so only the first hypothesis is ranked; replicates 0 to 2 make
		// STEMOUT2 the last output file.
		assertMatrix(run.toFile(), "L1, L2");
		assertTrue(new File(run.toFile(), "STEMOUT2.txt").exists());
	}
}
