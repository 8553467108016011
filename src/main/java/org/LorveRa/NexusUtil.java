/*
 * Three static lookups walk a NexusFile's blocks in order and return the first block named
 * CHARACTERS, DATA or TAXA, cast to the matching block type. Each returns null when no block has
 * that name.
 */
package org.LorveRa;

import java.util.Iterator;

import org.biojavax.bio.phylo.io.nexus.CharactersBlock;
import org.biojavax.bio.phylo.io.nexus.DataBlock;
import org.biojavax.bio.phylo.io.nexus.NexusBlock;
import org.biojavax.bio.phylo.io.nexus.NexusFile;
import org.biojavax.bio.phylo.io.nexus.TaxaBlock;

public class NexusUtil {
	public static CharactersBlock getCharactersBlock(NexusFile nf) {
		Iterator nIter = nf.blockIterator();
		CharactersBlock out = null;
		while (nIter.hasNext()) {
			NexusBlock currBlock = (NexusBlock) nIter.next();
			// The name match is exact and case-sensitive, and break keeps the first matching
			// block.
			if (currBlock.getBlockName().equals("CHARACTERS")) {
				// The cast assumes a block with this name is a CharactersBlock; any other class
				// throws ClassCastException.
				out = (CharactersBlock) currBlock;
				break;
			}
		}
		return out;
	}
	
	public static DataBlock getDataBlock(NexusFile nf) {
		Iterator nIter = nf.blockIterator();
		DataBlock out = null;
		while (nIter.hasNext()) {
			NexusBlock currBlock = (NexusBlock) nIter.next();
			if (currBlock.getBlockName().equals("DATA")) {
				out = (DataBlock) currBlock;
				break;
			}
		}
		return out;
	}
	
	public static TaxaBlock getTaxaBlock(NexusFile nf) {
		Iterator nIter = nf.blockIterator();
		TaxaBlock out = null;
		while (nIter.hasNext()) {
			NexusBlock currBlock = (NexusBlock) nIter.next();
			if (currBlock.getBlockName().equals("TAXA")) {
				out = (TaxaBlock) currBlock;
				break;
			}
		}
		return out;
	}
}
