/*
 * Runs PaupRunner on one locus whose exported file does not exist, with "false" as the executable.
 * It expects a ProcessExitValueException and a command file that executes the source before the
 * model, search and save lines.
 */
package org.LorveRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.LorveRa.Exception.ProcessExitValueException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PaupRunnerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheCommandFileAndReportsAFailingExecutable() throws Exception {
		String run = StringUtil.fixFolderName(tmp.getRoot().getPath());
		LinkedHashMap<String, String> models = new LinkedHashMap<String, String>();
		models.put("locus1.nex", "nst=2 rates=gamma");
		PaupRunner runner = new PaupRunner();
		runner.setRunName(run);
		runner.setSeqModelMap(models);
		runner.setPaupSearchString("hsearch addseq=random");
		// "false" exits with value 1, so runProcess throws once the command file has been written.
		runner.setPaupExec("false");
		runner.setSourceList(Arrays.asList("example/data/locus1.nex"));
		// as without the sample step: the exported file is only named
		runner.setFileNameList(Arrays.asList(run + "./output/locus1.rep2.nex"));
		runner.setCurrRep(2);
		try {
			runner.runPaup();
			fail("a non-zero exit must be reported");
		} catch (ProcessExitValueException expected) {
		}
		// The command file is closed before the process starts, so it is still there after the
		// exception.
		String commands = new String(Files.readAllBytes(Paths.get(run + "./to_paup/runcommands.locus1.rep2.nex")));
		assertEquals("#NEXUS\n\nbegin paup;\nexecute example/data/locus1.nex;\nlset nst=2 rates=gamma;\n"
				+ "hsearch addseq=random;\nsavetrees file=" + run + "./genetrees/locus1.rep2.tre brlens=yes replace=yes;\n"
				+ "quit;\nend;\n", commands);
	}
}
