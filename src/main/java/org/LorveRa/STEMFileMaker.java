package org.LorveRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import jebl.evolution.io.ImportException;

import org.LorveRa.Exception.FileExportException;
import org.LorveRa.Exception.ProcessExitValueException;

/*************
 * STEMFileMaker is responsible for formatting input files
 * (times trees + settings file, etc) and returning them so
 * that STEM can use them. 
 *
 */
public class STEMFileMaker {

	//strings
	private String runName, path, currLoci, toStemPath, treeFilePath;
	//ints
	private int permNumb, reps, currRep;
	// boolean for which version to use, the csv version (old) is true
	private boolean oldVersion;
	//floats
	private float theta;
	//lists
	private LinkedList<String> STEMRepFiles, STEMSettFiles;
	//maps
	private LinkedHashMap<String, Float> scalingMap, settingsMap;
	//taxa organization lists
	private TaxaGroupList taxa;
	private LinkedList<TaxaGroupList> permTaxa;
	//other useful objects
	private TreeLineFixer fix;
	
	public STEMFileMaker() {
		//strings
		runName = null;
		path = new String();
		// Both folders are appended directly to runName, so setRunName must be called before any
		// file is made; it also creates the to_stem folder.
		toStemPath = "./to_stem/";
		treeFilePath = "./genetrees/";
		currLoci = null;
		//ints
		permNumb = 1; //default of 1 if no permutations are used
		reps = 0;
		// A currRep below 0 means all reps are processed; 0 or more restricts every step to that
		// one rep.
		currRep = -1; //default -1 indicating no set rep.
		//lists, maps, etc...
		permTaxa = null;
		STEMRepFiles = new LinkedList<String>();
		STEMSettFiles = new LinkedList<String>();
		scalingMap = new LinkedHashMap<String, Float>();
		settingsMap = new LinkedHashMap<String, Float>();
		initSettingsMap(settingsMap);
		taxa = null;
		//other useful objects
		fix = new TreeLineFixer();
		setOldVersionBool();
	}

	/***
	 * Set the oldVersion bool based on whether the STEM settings
	 * template contains a properties line.
	 */
	private void setOldVersionBool() {
		// The format is decided once, at construction. A template containing "properties", or no
		// template at all, means the newer format. If reading fails, oldVersion keeps its default
		// of false.
		File file = new File("./STEMv1.1a/" + "settings_template");
		//first read in the file to get the property to see
		//if it is the version >1.1a
		if(file.exists()) {
			try {
				BufferedReader read = new BufferedReader(new FileReader(file));
				//String to signal property line
				String find = "properties";
				while(read.ready()) {
					if(read.readLine().contains(find)) {
						this.oldVersion = false;
						read.close();
						return;
					}
				}
				read.close();
				//If it is the old version there isn't a property line
				this.oldVersion = true;
			}
			catch(FileNotFoundException F) {}//ignore we know that this exists
			catch(IOException I) {} //ignore we know this exists.
		}
		else this.oldVersion = false;//if it doesn't exist, this is the new version
	}

	/***
	 * initializeSettingsMap makes the initial map of parameter
	 * names and values
	 * @param settingsMap
	 */
	private void initSettingsMap(LinkedHashMap<String, Float> settingsMap) {
		//This hashmap is updated to match the settings that
		//are written to the file
		settingsMap.put("search", new Float(1));
		// This insertion order is the order in which writeSettingsToTemplate expects the keys to
		// appear in the template.
		settingsMap.put("theta", new Float(-1));
		settingsMap.put("num_saved_trees", new Float(10));
		settingsMap.put("seed1", new Float(0)); //set to default so that random seed
		settingsMap.put("seed2", new Float(0)); //is used
		settingsMap.put("verbose", new Float(0));
		settingsMap.put("beta", new Float(0.0005)); //defaults
		settingsMap.put("burnin", new Float(100));
		settingsMap.put("bound_total_iter", new Float(300000));
		settingsMap.put("pbound_un", new Float(0.001));
		settingsMap.put("pburnin", new Float(0.05));
	}

	/*********
	 * @param path
	 *            - the command line argument Only accepts absolute paths
	 */
	public STEMFileMaker(String path) {
		this();
		this.path = path;
	}

	/**************
	 * Set the scaling factor for a specific source (the source is set with a
	 * call to setCurrName). Input should be a String to be converted to float
	 * 
	 * @throws Exception
	 *             throws if the current name is set to null (default state)
	 */
	public void setScalingFactor(String scale) throws Exception {
		// if the currLoci name has been selected, put the scale into the map
		if (this.currLoci != null)
			this.scalingMap.put(this.currLoci, Float.parseFloat(scale));
		else
			throw new Exception("A valid source name was not selected.");
	}

	/*************
	 * sets the source names, uses a default scaling factor 1
	 * @param sourceNames
	 */
	public void setSourceNames(List<String> sourceNames) {
		// Every listed name gets factor 1, including names already present. Duplicates collapse
		// into one entry, and the order of the names fixes the order of trees in each rep file.
		for(String name : sourceNames){
			this.scalingMap.put(name, new Float(1));
		}
	}

	/******************
	 * sets the currLoci name Will throw an exception if the input name isn't
	 * present as a key in the hash map
	 * 
	 * @param name
	 *            - a String of the name to be used
	 * @throws Exception
	 *             - If the indicated name wasn't predefined in the hashmap.
	 */
	public void setCurrName(String name) throws Exception {
		// setSourceNames must be called first, since only names already in the map are accepted.
		if (this.scalingMap.containsKey(name))
			this.currLoci = name;
		else
			throw new Exception("Invalid selection.");
	}

	/*****************
	 * sets the taxa set within the class
	 * @param taxaGroupList - the taxa organization loaded by the taxaImporter
	 */
	public void setTaxaGroupList(TaxaGroupList taxaGroupList) {
		this.taxa = taxaGroupList;
		
	}
	
	/****************
	 * sets the reps to be done
	 * @param reps - rep number
	 */
	public void setReps(int reps) {
		this.reps = reps;
	}

	public void setTheta(float t) {
		// theta lives only in settingsMap, so setTheta and getTheta share the value the settings
		// writers use.
		this.settingsMap.put("theta", t);
	}
	
	public float getTheta(){
		return this.settingsMap.get("theta").floatValue();
	}

	/***
	 * prepare the input files for STEM
	 * @param pathToSTEM - the path to the STEM folder
	 * @param usePerms - if true, permutations are made
	 */
	public void prepFilesForStem(String pathToSTEM, boolean usePerms) throws Exception, ProcessExitValueException {
		//make the rep files we need
		if(this.currRep >= 0)
		makeRepFiles(1, this.currRep >= 0);
		else{
			// With no current rep, files for reps 0 to reps-1 are built; if reps is still 0,
			// makeRepFiles throws.
			makeRepFiles(reps, false);
		}
		//make the settings 
		makeSettingsFiles(this.taxa, usePerms);
	}
	
	/*********
	 * Make the rep files (all genetrees combined with the combination method)
	 * @param i - number of files
	 * @param onlyCurrRep - if true, only the current rep is made
	 * @throws Exception 
	 * @throws IOException
	 * @throws ProcessExitValueException - 
	 */
	private void makeRepFiles(int i, boolean onlyCurrRep) throws IOException, ProcessExitValueException, Exception {
		// Rep files are appended to STEMRepFiles in build order, and makeGeneTreeFile reads them
		// back by that index.
		if(i>0){
		for(int a = 0; a < i; a++){
			if(onlyCurrRep)
				this.STEMRepFiles.add(makeRepFile(this.currRep));
			else
			this.STEMRepFiles.add(makeRepFile(a));
		}
		}
		else{
			throw new Exception("The number of replicates was not set.");
		}
	}

	/***
	 * make a single rep file for use with STEM
	 * @return 
	 * @throws IOException 
	 * @throws ProcessExitValueException 
	 * @throws FileExportException 
	 * @throws InterruptedException 
	 * @throws ImportException 
	 */
	private String makeRepFile(int a) throws IOException, ProcessExitValueException, FileExportException, InterruptedException, ImportException {
		//path to the tree files
		String pathToGeneTrees = this.runName + this.treeFilePath;

		//fix polytomies
		fixPolytomForRepIFiles(a, pathToGeneTrees);
		
		//combin
		return combinGTreesToRepFileI(a, pathToGeneTrees);
	}

	/***********
	 * Fix the polytomies in the files as needed
	 * @param a - the replicate number
	 * @param pathToGT
	 * @throws FileExportException
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws ProcessExitValueException - 
	 * @throws ImportException 
	 */
	private void fixPolytomForRepIFiles(int a, String pathToGT) throws FileExportException, IOException, InterruptedException, ProcessExitValueException, ImportException {
		for (String currSource : this.scalingMap.keySet()) {
			// make the path for this source at this rep
			String currPath = new String();
			// Same naming rule as in combinGTreesToRepFileI. Each source's gene tree file for rep
			// a is fixed in place before the files are combined.
			if (currSource.contains("/")) {// take care of the case of absolute
											// paths
				currPath = currSource.substring(currSource.lastIndexOf("/"),
				currSource.lastIndexOf("."));
			}
		else currPath = currSource.substring(0, currSource.lastIndexOf("."));
		currPath = pathToGT + currPath + ".rep" +a + ".tre";
		//fix the polytomies are they occur
		this.fix.fixPolytomyIn(currPath);
		}
	}

	/*****************
	 * Combine g-trees for the inidcated a (replicate)
	 * @param a - the replication id number
	 * @param pathToGT - the path to the genetrees
	 * @return the path of the rep file generated
	 * @throws IOException
	 */
	private String combinGTreesToRepFileI(int a, String pathToGT) throws IOException {
		//make the target file
		String target = this.runName + this.toStemPath + "/rep" + a;
		File outFile = new File(target);
		outFile.createNewFile();//if it already exists, it won't make a new file
		// FileWriter truncates an existing rep file, so rebuilding a rep replaces its contents
		// rather than appending.
		FileWriter targWriter = new FileWriter(outFile);
		//Now we should combine the gene trees of every source
		BufferedReader read;
		for (String currSource : this.scalingMap.keySet()) {
			
			// make the path for this source at this rep
			String currPath = new String();
			// The extension after the last "." is dropped, so a source name must contain a ".";
			// with a "/", the slice starts at the last "/" and keeps it. For example "locus1.nex"
			// at rep 2 gives pathToGT + "locus1.rep2.tre".
			if (currSource.contains("/")) {// take care of the case of
											// absolute
											// paths
				currPath = currSource.substring(currSource.lastIndexOf("/"),
						currSource.lastIndexOf("."));
			} else
				currPath = currSource.substring(0, currSource.lastIndexOf("."));
			currPath = pathToGT + currPath + ".rep" + a + ".tre";
			// have the path, make a file
			File currFile = new File(currPath);
			TreeLineFixer joiner = new TreeLineFixer();
			// make sure it exists and is readable
			if (currFile.exists() && currFile.canRead()) {
				FileReader currFileRead = new FileReader(currFile);
				read = new BufferedReader(currFileRead);
				// All lines of the tree file are concatenated and whitespace is stripped before
				// joining, so a tree split over several lines becomes one line.
				String currLine, outString = new String();
				while ((currLine = read.readLine()) != null)
					outString += currLine;
				read.close();
				// join the tree lines so that the
				// scaling factor can be added
				String joinedLine = joiner.formatStringForSTEM(outString
						.replaceAll("[ \t\n\r]", ""));
				// Each rep file line is "[scale]" followed by that source's joined tree, for
				// example "[1.0]" before the tree of a source with the default factor. There is
				// one line per source, in scalingMap order.
				outString = this.scalingMap.get(currSource).toString();
				// make the new String to write
				String outWrite = "[" + outString + "]" + joinedLine;
				// write this field
				targWriter.write( outWrite + "\n");
			} else {
				targWriter.close();
				throw new IOException("Something is wrong with this file: "
						+ currFile.getAbsolutePath());
			}
		}
		// flush the targWriter and clear
		targWriter.flush();
		targWriter.close();
		return target;
	}

	/*************
	 * Initializes the taxa permutations
	 * @param taxaList- the taxaGroup list to be permuted over
	 * @return
	 */
	private LinkedList<TaxaGroupList> initTaxaPermutations(TaxaGroupList taxaList, boolean usePerms) {
				//Permutator makes and permutes the group list
				System.out.println("Am I using the permutations? " + usePerms);
		if(usePerms){
				Permutator P = new Permutator(taxaList); 
				return P.getAllPermutations();
		}
		else {
			// Without permutations the result is a one-element list holding the given group list,
			// so permNumb becomes 1.
			LinkedList<TaxaGroupList> out = new LinkedList<TaxaGroupList>();
			out.add(taxaList);
			return out;
		}
	}

	/**
	 * get the taxa permutations
	 * @return
	 */
	public LinkedList<TaxaGroupList> getPermTGL(){
		return this.permTaxa;
	}
	
	/***********
	 * gets the permi'th tgl
	 * @param permi - the i'th index
	 * @return
	 */
	public TaxaGroupList getPermTGL(int permi){
		return this.permTaxa.get(permi);
	}
		
	/**
	 * Makes all the settings files to be used with STEM
	 * It uses whatever template is in the STEMv1.1a path folder.
	 * @param taxaGroupList - the taxa group list to be permuted over
	 * @param permBool - if true, permutations are made
	 * @throws IOException
	 */
	public void makeSettingsFiles(TaxaGroupList taxaGroupList, boolean permBool) throws IOException {
		
		//permutate the LinkedList of TaxaGroupLists via the Permutator
		permTaxa = initTaxaPermutations(taxaGroupList, permBool);
		//get the size, this will determine iteration number
		permNumb = permTaxa.size();
		//Case 1 using the old version (v1.1a)
		if(settingsTemplateIsOldVersion()){
		// One settings file per permutation, named perm<i>_settings. STEMSettFiles receives them
		// in the same order, and copySettingsFileToSTEMDir indexes it by permutation.
		for (int i = 0; i < permNumb; i++) {
			makeOldVersionSettingsFile(i, permTaxa.get(i));
		}
		}
		else {
		//Case 2 using the new version (> v1.1a)
			for(int i = 0; i < permNumb; i++){
				makeNewVersionSettingsFile(i, permTaxa.get(i));
			}
		}
	}

	public boolean settingsTemplateIsOldVersion() {
		return this.oldVersion;
	}

	/****
	 * 
	 * @param i
	 * @param taxaGroupList
	 * @return
	 * @throws IOException
	 */
	private String makeNewVersionSettingsFile(int i,
			TaxaGroupList taxaGroupList) throws IOException {
		//current directory
		String target = this.runName+ this.toStemPath;
		//settings file
		String fileName = target + "perm" + i + "_settings";
		File settingsFile = new File(fileName);
		//create a new file
		try{
		settingsFile.createNewFile();
		if(!settingsFile.canWrite()) throw new IOException("Can not write to " + settingsFile.getAbsolutePath());
		//open files for reading and writing
		FileWriter writeSettings = new FileWriter(settingsFile);
		//write properties, search and theta
		writeSettings.write("properties:" + "\n");
		// The new format receives only search and theta; the other settingsMap entries are used
		// only with the old template.
		writeSettings.write(" search: " + 1 + "\n"); //always set to 1
		writeSettings.write(" theta: " + settingsMap.get("theta") + "\n");
		//write the taxa to the settings
		writeTaxaInfoNewVersion(writeSettings, taxaGroupList);
		// and flush the write Settings objects
		writeSettings.flush();
		writeSettings.close();
		//add the settings file name to the STEMSettFiles
		this.STEMSettFiles.add(fileName);
		return fileName;
		} catch (IOException e) {
			throw e;
		}
	}

	/**********
	 * Make the settings file for ith instance
	 * @param i - the instance of the permutation
	 * @param taxaGroupList - the info about the sources and size of them
	 * @throws IOException
	 */
	public String makeOldVersionSettingsFile(int i, TaxaGroupList taxaGroupList) throws IOException {
		/*Open the individual settings files to write
		 * there is one for each permutation the format is perm0_settings perm1_settings
		 * etc..
		 */
		// current directory
		String target = this.runName + this.toStemPath;
		String fileName = target + "perm" + i + "_settings";
		File settingsFile = new File(fileName);

		// open the settings template
		File settingsTemplate = new File("./STEMv1.1a/"
				+ "settings_template");

		try {
			// creat the new settings file
			settingsFile.createNewFile();
			// test that this file exists and can be written
			if (!settingsFile.canWrite())
				throw new IOException("Can not write to "
						+ settingsFile.getAbsolutePath());
			// test that the settings template exists and can be read
			if (!settingsTemplate.canRead())
				throw new IOException(
						"Can not read from the settings template");

			// open files for reading and writing
			FileWriter writeSettings = new FileWriter(settingsFile);
			// The template is copied in order: first header line, settings block, second header
			// line, count block, then the generated species lines.
			FileReader readTemplate = new FileReader(settingsTemplate);
			BufferedReader readN = new BufferedReader(readTemplate);
			// read the first header line
			String currLine = readN.readLine();

			// write the first line - the base header
			writeSettings.write(currLine + "\n");
			//write the parameters from the first set
			//to the template
			writeSettingsToTemplate(writeSettings, readN);

			// write the second header line
			currLine = readN.readLine();
			writeSettings.write("\n" + currLine + "\n");
			// need to write in same format with the taxa info
			writeTaxaInfoToTemplate(writeSettings, readN, taxaGroupList);

			writeSettings.flush();
			// we are done with this settings file
			readN.close();
			writeSettings.close();

			//add the settings file name to the STEMSettFiles
			this.STEMSettFiles.add(fileName);
			return fileName;
		} catch (IOException e) {
			throw e;
		}
	}

	/*******************
	 * Write the settings to the template within the settings map
	 * @param writeSettings - the filewriter of the settings file
	 * @param readTemplate - BufferedReader of the settings template file
	 * @throws IOException
	 */
	private void writeSettingsToTemplate(FileWriter writeSettings, BufferedReader readTemplate) throws IOException{
		//Using the parameter list to write to the hashmap
		String currLine = readTemplate.readLine();

		// temporary string for search parameter, used as regex below
		String searchT = null;
		// true when the next key should be taken
		boolean search = true;
		//iterate through the map
		Iterator<String> keyIter = this.settingsMap.keySet().iterator();
		// while there are keys left in the map
		while (keyIter.hasNext()) {
			// Template lines and settingsMap keys are walked in lockstep. A key is only advanced
			// once a line containing it is found, and every line is copied whether it matched or
			// not, so the template must name the keys in the map's insertion order. The test is a
			// plain substring match, so a key also matches a longer name containing it, as
			// "burnin" inside "pburnin". The loop ends right after the line for the last key,
			// leaving the rest of the template for the caller.
			if (search) {//the previous key was found, take the next one
				//grab the next key
				searchT = keyIter.next();
			}
			if (currLine.contains(searchT)) {// if we are in the right place
				// replace the number after the : with the correct info
				currLine = replaceMatch(currLine, searchT);
				// we have replaced the text, we can get the next one
				search = true;
			} else {
				// this isn't the line we are looking for, keep looking
				search = false;
			}
			// always use the current line
			writeSettings.write(currLine + "\n");
			// read in the next line
			currLine = readTemplate.readLine();
		}
		writeSettings.flush();
	}
		
	/**********
	 * Replace the matching regex within the currLine from the hash keyed by
	 * searchT
	 * @param currLine
	 * @param searchT
	 * @return
	 */
	private String replaceMatch(String currLine, String searchT) {

		// Only the first standalone number on the line is replaced, so the key name, the colon and
		// any trailing text are kept; with the default map "burnin: 500" becomes "burnin: 100".
		return currLine.replaceFirst("\\b\\d+[.]?\\d*\\b", getMatchValue(searchT));
	}

	/*****************
	 * Gets the matching value using the formatString and searchT as criteria
	 * The type indicates if the value is an int (true) or a float (false)
	 * @param searchT
	 * @return the match value when we have decided
	 */
	private String getMatchValue(String searchT) {
		//linkedhashmap for preserving order
		LinkedHashMap<String, Boolean> typeMap = makeFormatMap();
		String out = null;
		// Every key handed here must also be in makeFormatMap, since its Boolean is unboxed.
		// Integer keys are truncated by intValue; the rest use %f with six decimals, so beta
		// 0.0005 is written as "0.000500" and pbound_un 0.001 as "0.001000".
		if(typeMap.get(searchT)){
			out = Integer.toString(settingsMap.get(searchT).intValue());
		}
		else {
			out = String.format("%1$f", settingsMap.get(searchT));
		}
		return out;
	}

	/*******************
	 * The new map formats the parameters
	 * @return
	 */
	private LinkedHashMap<String, Boolean> makeFormatMap() {
		// True means the value is written as an integer. The map covers both the run settings and
		// the nspecies, ntaxa and ngenetrees counts, because writeTaxaInfoToTemplate reuses the
		// same writer for those.
		LinkedHashMap<String, Boolean> newMap = new LinkedHashMap<String, Boolean>();
		//true if it is an int
		newMap.put("search", true);
		newMap.put("theta", false);
		newMap.put("num_saved_trees", true);
		newMap.put("seed1", true);
		newMap.put("seed2", true);
		newMap.put("verbose", true);
		newMap.put("beta", false);
		newMap.put("burnin", true);
		newMap.put("bound_total_iter", true);
		newMap.put("pbound_un", false);
		newMap.put("pburnin", false);
		newMap.put("nspecies", true);
		newMap.put("ntaxa", true);
		newMap.put("ngenetrees", true);
			
		return newMap;
	}

	/***********
	 * writes the taxa and readers info and number
	 * including the number of g-trees to the
	 * template
	 * @param writeSettings
	 * @param readTemplate
	 * @param taxaGroupList
	 * @throws IOException 
	 */
	private void writeTaxaInfoToTemplate(FileWriter writeSettings, BufferedReader readTemplate, TaxaGroupList taxaGroupList) throws IOException {
		//make a map with the following:
		LinkedHashMap<String, Float> taxaNInfoMap = new LinkedHashMap<String, Float>();
		//put the data into the map
		taxaNInfoMap.put("nspecies", new Float(taxaGroupList.size()));
		taxaNInfoMap.put("ntaxa", new Float(taxaGroupList.countMembers()));
		// One gene tree per source is written to each rep file, so the source count is the gene
		// tree count.
		taxaNInfoMap.put("ngenetrees", new Float(scalingMap.size()));
		// The count map is swapped in as settingsMap so writeSettingsToTemplate fills the count
		// lines. The run settings are put back before the species lines, as the next permutation's
		// file needs them again.
		LinkedHashMap<String, Float> runSettingsMap = this.settingsMap;
		this.settingsMap = taxaNInfoMap;
		//use the writeSettings method to write the info to the file
		writeSettingsToTemplate(writeSettings, readTemplate);
		// now the species info
		this.settingsMap = runSettingsMap;
		//flush out the settings
		writeSettings.flush();
		//the first use of a dontRemove flag so we don't remove the space within the file
		boolean dontRemoveFlg = true;
		for (Iterator<TaxaGroup> IT = taxaGroupList.iterator(); IT.hasNext();) { // for
																				// each
																				// species
			TaxaGroup currGp = IT.next();//current group
			// An old-format species line is the species name followed by its taxa, taken from the
			// subgroups when there are any, otherwise from the group's own members.
			String taxaNames = currGp.getName() + " "; // add the species name
			if (currGp.numSubgroups() > 0) { // if there are subgroups
				// add names of taxa from subgroups
				for (Iterator<TaxaGroup> subIT = currGp.subgroupIterator(); subIT
						.hasNext();) { // for each subgroup
					for (Iterator<String> taxaIT = subIT.next()
							.memberIterator(); taxaIT.hasNext();) { // for each
																	// taxon in
																	// subgroup
						// add taxa names, truncating if necessary
						String addTaxon = taxaIT.next();
						// Taxon names are cut to their first 10 characters, so "Abcdefghijkl"
						// becomes "Abcdefghij"; memberIncludedInGeneTrees cuts the same way.
						if (addTaxon.length() > 10)
							addTaxon = addTaxon.substring(0, 10);
						taxaNames = taxaNames + addTaxon + " ";
					}
				}
			} else { // there are no subgroups
				for (Iterator<String> taxaIT = currGp.memberIterator(); taxaIT
						.hasNext();) {
					// add taxa names, truncating if necessary
					String addTaxon = taxaIT.next();
					if (addTaxon.length() > 10)
						addTaxon = addTaxon.substring(0, 10);
					taxaNames = taxaNames + addTaxon + " ";
				}
			}
			/*
			 * we have the list, now take care of the semicolon; the first
			 * line also gets the note about the space
			 */
			if (dontRemoveFlg) {
				// Every species line ends with a space before the semicolon; only the first also
				// carries the note asking that this space be kept.
				taxaNames = taxaNames + ";\t##Do not remove space between name and semi-colon" + "\n";
			} else {
				taxaNames = taxaNames + ";\n";
			}
			
			// now set the dontRemoveFlag to false
			dontRemoveFlg = false;
			System.out.println("Writing this to settings");
			System.out.println(taxaNames);
			writeSettings.write(taxaNames);
			writeSettings.flush();
		}
	}
	
	/*********
	 * Writes the taxa info in the new format seen in version > 1.1a
	 * @param writeSettings - the filewriter writing the settings
	 * @param taxaGroupList - the taxaInfroamtion on the nesting
	 * 		of taxa and named groups
	 * @throws IOException
	 */
	private void writeTaxaInfoNewVersion(FileWriter writeSettings, TaxaGroupList taxaGroupList) throws IOException {
		String taxaNames = "species:" + "\n";
		for (Iterator<TaxaGroup> IT = taxaGroupList.iterator(); IT.hasNext();) { // for
																				// each
																				// species
			TaxaGroup currGp = IT.next();
			// A new-format species line is " name: taxon taxon ...", one per group, all written in
			// a single call after the loop.
			taxaNames += " " + currGp.getName() + ": "; // add the species name
			if (currGp.numSubgroups() > 0) { // if there are subgroups
				// add names of taxa from subgroups
				for (Iterator<TaxaGroup> subIT = currGp.subgroupIterator(); subIT
						.hasNext();) { // for each subgroup
					for (Iterator<String> taxaIT = subIT.next()
							.memberIterator(); taxaIT.hasNext();) { // for each
																	// taxon in
																	// subgroup
						// add taxa names, truncating if necessary
						String addTaxon = taxaIT.next();
						if (addTaxon.length() > 10)
							addTaxon = addTaxon.substring(0, 10);
						taxaNames = taxaNames + addTaxon + " ";
					}
				}
				taxaNames = taxaNames + "\n";
			} else { // there are no subgroups
				for (Iterator<String> taxaIT = currGp.memberIterator(); taxaIT
						.hasNext();) {
					// add taxa names, truncating if necessary
					String addTaxon = taxaIT.next();
					if (addTaxon.length() > 10)
						addTaxon = addTaxon.substring(0, 10);
					taxaNames = taxaNames + addTaxon + " ";
				}
				taxaNames = taxaNames + "\n";
			}
		}
		// write all species at once
		writeSettings.write(taxaNames);
		// Always flush the writeSettings stream
		writeSettings.flush();
	}

	/*****************
	 * returns if the indicated memeber of a source
	 * is within the treefile of the set r, and
	 * set prefix, used for debugging purposes
	 * @param member
	 * @param r
	 * @param prefix
	 * @return
	 * @throws IOException
	 */
	public boolean memberIncludedInGeneTrees(String member, int r, String prefix) throws IOException {
		String path = prefix + "rep" + r;
		boolean out = false;
		//read in the rep
		try{
		FileReader read = new FileReader(new File(path));
		BufferedReader readN = new BufferedReader(read);
		String currLine;
		while((currLine = readN.readLine()) != null) {
			// A line containing the member, cut to 10 characters like the written names, counts as
			// a match; a missing rep file gives false instead of an error.
			if(member.length() > 10) member = member.substring(0, 10);
			if(currLine.contains(member)) out = true;
		}
		readN.close();
		return out;
		} 
		catch(FileNotFoundException F){
			return false;
		}
	}

	/**
	 * Make the input gene tree file for use with STEM
	 * 
	 * @param ithPerm
	 * @param rep
	 * @param pathToSTEM
	 * @throws IOException
	 */
	public String makeGeneTreeFile(int ithPerm, int rep, String pathToSTEM)
			throws FileNotFoundException, IOException {
		System.out.println("Writing the genetree file");
		// current directory
		String fileName = "genetrees.tre"; // the name of the file
		File treeFile = new File(pathToSTEM + fileName); // file is in stem input
															// path
		System.out.println("This is the gene tree file: " + treeFile);
		// make sure the file is made
		if (!treeFile.createNewFile()) {
			// An existing genetrees.tre is deleted and recreated, so the STEM folder holds only
			// the rep currently being run. pathToSTEM must end with a separator, as the file name
			// is appended directly.
			treeFile.delete(); // delete the old one
			treeFile.createNewFile();
		}
		// make a filewriter
		FileWriter treeWriter = new FileWriter(treeFile);
		FileReader currRep = new FileReader(this.STEMRepFiles.get(rep));
		BufferedReader readN = new BufferedReader(currRep);
		System.out.println("Reading from this file: " +this.STEMRepFiles.get(rep) );
		String currLine = null;
		while ((currLine = readN.readLine()) != null) {
			treeWriter.write(currLine + "\n");
		}
		//flush and close for good practice
		treeWriter.flush();
		treeWriter.close();
		currRep.close();
		return fileName;
	}

	/**
	 * Returns the scaling factor message for console updates
	 * 
	 * @return
	 */
	public String getScaleMessage() {
		//make the message
		return "Set scaling factor of: " + this.scalingMap.get(this.currLoci) + " for " + this.currLoci + "\n";
	}

	/****
	 * Makes a string showing the current settings from the settingsMap
	 * @return
	 */
	public String makeCurrSettingsString() {
		String currSettings = "Current settings are:\n";
		for(String key : this.settingsMap.keySet()) {
			currSettings += key + " = " + this.settingsMap.get(key) + "\n";
		}
		return currSettings;
	}
	
	public void copySettingsFileToSTEMDir(int ithPerm, String STEMPath) throws IOException{
		//get the paths
		File STEMfile = new File(STEMPath + "settings");
		//create a new file
		if (!STEMfile.createNewFile()) {
			// The previous settings file is replaced the same way, so STEM always reads the
			// current permutation's settings.
			STEMfile.delete(); // delete the old one
			STEMfile.createNewFile();
		}
		//open streams
		FileWriter writeFile = new FileWriter(STEMfile);
		FileReader currPerm = new FileReader(this.STEMSettFiles.get(ithPerm));
		BufferedReader readN = new BufferedReader(currPerm);
		//read the perm file
		String currLine = null;
		while((currLine = readN.readLine()) != null) {
			writeFile.write(currLine + "\n");
		}
		writeFile.flush();
		writeFile.close();
		currPerm.close();
		
	}
	
	/************************************************Getter and setter methods **********************/

	/**
	 * @return the permNumb
	 */
	public int getPermNumb() {
		return this.permNumb;
	}

	/**
	 * set the name of the run and add the necessary directory
	 * @param name - the name of the run
	 */
	public void setRunName(String name) {
		this.runName=name;
		initToSTEMFolder();
	}

	private void initToSTEMFolder() {
		File toSTEM = new File(this.runName + this.toStemPath);
		// mkdir creates only the last folder and does nothing if it already exists, so its parent
		// must already be there.
		toSTEM.mkdir();
	}

	/**
	 * @param currRep the currRep to set
	 */
	public void setCurrRep(int currRep) {
		this.currRep = currRep;
	}

	/**
	 * @param scalingMap the scalingMap to set
	 */
	public void setScalingMap(LinkedHashMap<String, Float> scalingMap) {
		// The given map is used as it is: its keys become the source names and its order the tree
		// order in each rep file.
		this.scalingMap = scalingMap;
	}

	/** 
	 * set the resource directory for use in the fix
	 * object within the treeLineFixer
	 * @param name - the name of the resource directory
	 */
	public void setResourceDirInFixer(String name) {
		this.fix.setResourceDir(name);
	
	}

}
