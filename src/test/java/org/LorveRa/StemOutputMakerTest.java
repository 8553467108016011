/*
 * Checks that StemOutputMaker turns STEM result files into per-replicate output rows and an AIC
 * matrix. It writes a subsample log with one line per replicate. For each of four replicates and
 * two hypotheses, it then writes a fresh mle.tre with a known lnL and calls makeSTEMOutputFile.
 * generateMatrix then writes AICmatrix.txt, whose two hypothesis rows are checked.
 */
package org.LorveRa;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StemOutputMakerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a hypothesis as a list of single-name groups, so the lumped hypothesis has two
	 * species and the split one has three.
	 */
	private static TaxaGroupList species(String... names) {
		TaxaGroupList list = new TaxaGroupList();
		for (String name : names) {
			list.add(new TaxaGroup(name));
		}
		return list;
	}

	@Test
	public void linesOfTwoHypothesesOverFourReplicatesMakeTheAicMatrix() throws Exception {
		String run = StringUtil.fixFolderName(tmp.newFolder("run").getPath());
		String stem = StringUtil.fixFolderName(tmp.newFolder("stem").getPath());
		File log = tmp.newFile("subsample.log");
		LinkedList<TaxaGroupList> hypotheses = new LinkedList<TaxaGroupList>();
		hypotheses.add(species("L1", "L2"));
		hypotheses.add(species("L1", "B", "C"));
		StringBuilder logLines = new StringBuilder();
		for (int rep = 0; rep < 4; rep++) {
			logLines.append("rep " + rep + "\tA: a" + rep + "\n");
		}
		Files.write(log.toPath(), logLines.toString().getBytes());

		StemOutputMaker maker = new StemOutputMaker();
		maker.setRunName(run);
		for (int rep = 0; rep < 4; rep++) {
			for (int perm = 0; perm < 2; perm++) {
				// mle.tre is overwritten before each call, so each call reads only its own tree;
				// lnL is -(50 - 10*perm + rep).5, e.g. rep 1, perm 1 gives -41.5.
				Files.write(new File(stem + "mle.tre").toPath(),
						("[lnL = -" + (50 - 10 * perm + rep) + ".5] (X:0.1,Y:0.1);\n").getBytes());
				maker.makeSTEMOutputFile(perm, rep, stem, perm == 0, log.getPath(), hypotheses.get(perm), true, "");
			}
		}
		List<String> out = Files.readAllLines(new File(run + "STEMOUT1.txt").toPath());
		assertEquals(2, out.size());
		// Only replicate 1 lands in STEMOUT1.txt, with the log text that follows its "rep 1"
		// prefix; 105.0 = 2*51.5 + 2 and 87.0 = 2*41.5 + 4, i.e. 2k with k one fewer than the
		// hypothesis's species.
		assertEquals("0\t(X:0.1,Y:0.1);\tA: a1\t-51.5\t105.0\t1", out.get(0));
		assertEquals("1\t(X:0.1,Y:0.1);\tA: a1\t-41.5\t87.0\t2", out.get(1));

		maker.generateMatrix(4, 2, hypotheses, true);
		List<String> matrix = Files.readAllLines(new File(run + "AICmatrix.txt").toPath());
		assertEquals(5, matrix.size());
		String[] lumped = matrix.get(3).split("\t");
		String[] split = matrix.get(4).split("\t");
		assertEquals("L1, L2", lumped[0]);
		// Column 1 holds replicate 0's AIC: -2 * -50.5 + 2 = 103.0.
		assertEquals("103.0", lumped[1]);
		assertEquals("L1, B, C", split[0]);
		// AICc = average AIC + 2k(k+1)/(reps-k-1): 88.0 + 12
		assertEquals(100.0, Float.parseFloat(split[7]), 1e-4);
		assertEquals(1.0, Float.parseFloat(lumped[10]) + Float.parseFloat(split[10]), 1e-6);
	}
}
