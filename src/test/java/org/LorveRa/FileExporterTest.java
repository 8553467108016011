/*
 * Loads a two-taxon NEXUS alignment, exports it for replicate 0 into a temporary run folder, and
 * checks the exported PHYLIP lines, above all how a taxon name longer than ten characters is
 * written.
 */
package org.LorveRa;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void phylipExportKeepsTheTenColumnNameFieldForALongName() throws Exception {
		File nexus = tmp.newFile("locus.nex");
		Files.write(nexus.toPath(), ("#NEXUS\nbegin data;\n dimensions ntax=2 nchar=4;\n format datatype=dna;\n"
				+ " matrix\n  LongTaxonName ACGT\n  sp1 ACGA\n ;\nend;\n").getBytes());
		FileLoader loader = new FileLoader();
		loader.passPhyloFile(nexus.getPath());

		FileExporter exporter = new FileExporter();
		exporter.setRunName(StringUtil.fixFolderName(tmp.getRoot().getPath()));
		// With false the test expects PHYLIP output, as the asserted header and rows show.
		exporter.setFileFormat(false);
		exporter.createNFileListOn(loader.getFiles());
		exporter.setCurrRep(0);
		exporter.exportAllFiles();

		List<String> lines = Files.readAllLines(new File(exporter.getFileNameList().get(0)).toPath());
		assertEquals("2 4", lines.get(0));
		// "LongTaxonName" has thirteen characters, but the row expects only the first ten,
		// "LongTaxonN", followed at once by the sequence.
		assertEquals("LongTaxonNACGT", lines.get(1));
		// "sp1" is padded with seven spaces to fill the ten-column name field.
		assertEquals("sp1       ACGA", lines.get(2));
	}
}
