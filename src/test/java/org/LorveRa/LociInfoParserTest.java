/*
 * Parses a loci info file with a "#" header line and blank lines, and checks the model and scale
 * maps it yields.
 */
package org.LorveRa;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LociInfoParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commentsAndEmptyLinesAreSkipped() throws Exception {
		File loci = tmp.newFile("loci.txt");
		Files.write(loci.toPath(), "# file\tmodel\tscale\nlocus1.nex\tnst=2 rates=equal\t1\n\nlocus2.nex\tnst=1\t0.5\n\n".getBytes());
		LociInfoParser parser = new LociInfoParser();
		parser.parseSeqModelFile(loci.getPath());

		// Only the two loci appear, in file order, so neither the header line nor the blank lines
		// give entries.
		assertEquals("[locus1.nex, locus2.nex]", parser.getSeqModelMap().keySet().toString());
		assertEquals("nst=2 rates=equal", parser.getSeqModelMap().get("locus1.nex"));
		// A delta of 0 demands exactly 0.5, which a float holds exactly.
		assertEquals(0.5f, parser.getSTEMScaleMap().get("locus2.nex"), 0f);
	}
}
