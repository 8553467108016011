/*
 * Checks that TreeLineFixer rewrites a tree file in place as one plain Newick line, translating
 * NEXUS taxon numbers and splitting polytomies. It also checks that formatStringForSTEM strips a
 * NEXUS wrapper from a tree string.
 */
package org.LorveRa;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TreeLineFixerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void polytomyInTranslatedNexusTreeBecomesZeroLengthBifurcations() throws Exception {
		File tree = tmp.newFile("locus.rep0.tre");
		Files.write(tree.toPath(), ("#NEXUS\nbegin trees;\n translate\n  1 a1,\n  2 a2,\n  3 b1,\n  4 b2\n  ;\n"
				+ " tree PAUP_1 = [&R] ((1:0.1,2:0.1,3:0.1):0.2,4:0.3);\nend;\n").getBytes());
		TreeLineFixer fixer = new TreeLineFixer();
		fixer.fixPolytomyIn(tree.getPath());

		String fixed = new String(Files.readAllBytes(tree.toPath()));
		// The polytomy keeps a1 and joins a2 and b1 under a new node of length 0.0; numbers become
		// names, and the [&R] and NEXUS lines are dropped.
		assertEquals("((a1:0.1,(a2:0.1,b1:0.1):0.0):0.2,b2:0.3);", fixed.trim());
		assertEquals("((a1:0.1,b2:0.2):0.1,c1:0.3);",
				fixer.formatStringForSTEM("#NEXUS[x]begintrees;treet=[&R]((a1:0.1,b2:0.2):0.1,c1:0.3);end;"));
	}

	@Test
	public void plainNewickIsRead() throws Exception {
		File tree = tmp.newFile("plain.tre");
		// A plain Newick line that is already bifurcating must come back unchanged.
		Files.write(tree.toPath(), "(a1:0.1,(b1:0.05,b2:0.05):0.05);\n".getBytes());
		new TreeLineFixer().fixPolytomyIn(tree.getPath());
		assertEquals("(a1:0.1,(b1:0.05,b2:0.05):0.05);", new String(Files.readAllBytes(tree.toPath())).trim());
	}
}
