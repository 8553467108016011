/*
 * Checks that Subsampler draws taxa from every loaded alignment, NEXUS or PHYLIP, by each group's
 * count or proportion, and logs the draw. The first test loads the example loci and groups plus a
 * nine-taxon PHYLIP file and samples replicate 3. It then compares the drawn blocks, the log line
 * and the taxa-group lists. The second test shows that a proportion too small to reach one taxon
 * still keeps one.
 */
package org.LorveRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;

import org.biojavax.bio.phylo.io.nexus.CharactersBlock;
import org.biojavax.bio.phylo.io.nexus.NexusFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubsamplerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Counts matrix rows whose label starts with prefix; taxa are named by group letter, so "a",
	 * "b" and "c" count groups A, B and C.
	 */
	private static int countIn(CharactersBlock block, String prefix) {
		int count = 0;
		for (Object label : block.getMatrixLabels()) {
			if (((String) label).startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void drawsCountsAndProportionsFromNexusAndPhylipFiles() throws Exception {
		File phylip = tmp.newFile("locus3.phy");
		// Nine taxa, three per group, with eight sites each, so this file's draw can be matched
		// against the example NEXUS locus below.
		Files.write(phylip.toPath(), ("9 8\na1        ACGTACGT\na2        ACGTACGA\na3        ACGTACCA\n"
				+ "b1        ACGAACGT\nb2        ACGAACGA\nb3        ACGAACCT\nc1        TCGAACGT\n"
				+ "c2        TCGAACGA\nc3        TCGAACTT\n").getBytes());
		FileLoader loader = new FileLoader();
		loader.setDataFolder("example/data/");
		loader.loadSeqModFile("example/loci.txt");
		loader.passPhyloFile(phylip.getPath());
		loader.passGrpFile("example/groups.txt");

		String run = StringUtil.fixFolderName(tmp.getRoot().getPath());
		Subsampler subsampler = new Subsampler();
		subsampler.setRunName(run);
		subsampler.setTaxaGroupList(loader.getTaxaGroupList());
		// Samples replicate 3 with the last flag false; the result is keyed by each file's path as
		// loaded.
		LinkedHashMap<String, NexusFile> sampled = subsampler.sampleFilesWithTaxaInfo(loader.getFiles(), 3, false);

		// The map keeps the loader's file order.
		assertEquals(loader.getFileNames(), new java.util.LinkedList<String>(sampled.keySet()));
		CharactersBlock first = NexusUtil.getDataBlock(sampled.get("example/data/locus1.nex"));
		CharactersBlock fromPhylip = NexusUtil.getDataBlock(sampled.get(phylip.getPath()));
		for (CharactersBlock block : new CharactersBlock[] { first, fromPhylip }) {
			// Six taxa per block: two from each of the three groups.
			assertEquals(6, block.getDimensionsNTax());
			// a count of 2 for A and B, and a proportion of 0.67 of three taxa for C
			assertEquals(2, countIn(block, "a"));
			assertEquals(2, countIn(block, "b"));
			assertEquals(2, countIn(block, "c"));
		}
		// Equal labels in equal order show that one draw is applied to every file, not one draw
		// per file.
		assertEquals(first.getMatrixLabels(), fromPhylip.getMatrixLabels());
		assertEquals("DNA", fromPhylip.getDataType());
		assertEquals(8, fromPhylip.getDimensionsNChar());

		List<String> log = Files.readAllLines(new File(subsampler.getLogFileName()).toPath());
		assertEquals(1, log.size());
		// The log gets one line: the replicate, then each group's drawn taxa, with groups split by
		// "; ".
		assertTrue(log.get(0), log.get(0).matches("rep 3\tA: a\\d a\\d; B: b\\d b\\d; C: c\\d c\\d"));

		TaxaGroupList drawn = subsampler.getEncodedTaxaGroupList();
		assertEquals(6, drawn.countMembers());
		// The drawn list holds the six sampled taxa, while the list made from the full groups
		// keeps all nine.
		assertEquals(9, subsampler.makeFakeEncodedTaxaGroupList(loader.getTaxaGroupList()).countMembers());
	}

	@Test
	public void aSmallProportionStillDrawsOneTaxon() throws Exception {
		TaxaGroup group = new TaxaGroup("A");
		group.addMember("a1");
		group.addMember("a2");
		group.addMember("a3");
		// 0.1 of three taxa is 0.3, which must still yield one drawn taxon rather than none.
		group.setProp(0.1f);
		TaxaGroup lineage = new TaxaGroup("L");
		// The sampler is given lineages, and the proportion sits on a group nested inside one.
		lineage.addSubgroup(group);
		TaxaGroupList lineages = new TaxaGroupList();
		lineages.add(lineage);
		FileLoader loader = new FileLoader();
		// No data folder is set, so the file is keyed by the path exactly as passed.
		loader.passPhyloFile("example/data/locus1.nex");

		Subsampler subsampler = new Subsampler();
		subsampler.setRunName(StringUtil.fixFolderName(tmp.getRoot().getPath()));
		subsampler.setTaxaGroupList(lineages);
		NexusFile sampled = subsampler.sampleFilesWithTaxaInfo(loader.getFiles(), 0, false).get("example/data/locus1.nex");
		assertEquals(1, NexusUtil.getDataBlock(sampled).getDimensionsNTax());
	}
}
