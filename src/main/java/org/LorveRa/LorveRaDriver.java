/*
 * Coordinates a pipeline of helpers: file loader, subsampler, file exporter, PAUP runner and STEM
 * runner. Parameters arrive either all at once from command-line flags or one answer per call in
 * the fixed order of paramList, and each setter forwards its value to the helpers that need it.
 * runAutoLoopNTimes then repeats the chosen steps for each replicate, optionally builds an AIC
 * matrix afterwards, and can delete the intermediate folders. Status and error text accumulates in
 * commandLineOutput, while the quit flag stops further replicates.
 */
package org.LorveRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.LorveRa.Exception.FileAlreadyLoadedException;
import org.LorveRa.Exception.InvalidParamException;
import org.LorveRa.Exception.ProcessExitValueException;
import org.biojava.bio.seq.io.ParseException;

public class LorveRaDriver{
	
	/**
	 * Set when the subsampler log file can't be opened, when a replicate throws a
	 * ProcessExitValueException or any other escaping exception, or when the quit step is chosen;
	 * while set, no further replicate or AIC step runs.
	 */
	private boolean quit = false;
	/**
	 * Set by every call to makeErrorMessage and read only by getDriverOutput.
	 */
	private boolean errCaught = false;

	private FileLoader fileLoader;
	private FileExporter exporter;
	private Subsampler subsampler;
	private PaupRunner paupRunner;
	private STEMRunner stemRunner;
	
	private String menuResponse;
	/**
	 * Starts as a newline; progress lines and error messages are appended throughout, including a
	 * failure from the constructor, and returned by getCommandLineOutput.
	 */
	private String commandLineOutput = "\n";
	
	/**
	 * Replaced by setRunName; the clean step deletes subfolders beneath whatever value it holds.
	 */
	private String runFolder = "./runFolder/";

	private LinkedList<String> paramList; //Ordered list of the params, used to gather params from user.
	private LinkedHashMap<String, String> paramQueryMap; //For every parameter, the map stores a useful query
	/**
	 * Index into paramList of the next interactive query; passCurrParam advances it only when an
	 * answer is accepted.
	 */
	private int currParam;

	/**
	 * Stays 0 until setNumbReplicates accepts a value of at least 1; the replicate loop runs this
	 * many times.
	 */
	private int numReps;
	/**
	 * These step flags come from the -AUTO values or the interactive auto answer by
	 * case-insensitive substring match.
	 */
	boolean autoSample;
	boolean autoPaup;
	boolean autoSTEM;
	boolean autoPerm;
	boolean autoClean;
	boolean autoQuit;
	
	public LorveRaDriver(){

		this.fileLoader = new FileLoader();
		this.exporter = new FileExporter();
		
		// A failing Subsampler constructor is recorded in the output instead of thrown, so the
		// driver is still built.
		try{
			this.subsampler = new Subsampler();
		}catch (IOException x){
			commandLineOutput += makeErrorMessage(x);
		}

		this.paupRunner = new PaupRunner();
		this.stemRunner = new STEMRunner();
		
		// The resources folder is built from the shell's PWD environment variable.
		stemRunner.setResDirInMaker(System.getenv("PWD") + "/resources/");
		
		// Both structures use the same keys: the list gives the order of queries and the map gives
		// their text.
		paramList = initializeParamList();
		paramQueryMap = initializeParamQueryMap();
		currParam = 0;
		numReps = 0;
		
		autoSample = false;
		autoPaup = false;
		autoSTEM = false;
		autoPerm = false;
		autoQuit = false;

	}

	/**
	 * Each key's position is the case number passCurrParam uses for its answer, so the list and
	 * the switch must change together.
	 */
	private LinkedList initializeParamList(){
		LinkedList toReturn = new LinkedList();
		
		toReturn.add("data"); //-DATA
		toReturn.add("grp"); //-GRP
		toReturn.add("mod"); //-MOD
		toReturn.add("rep"); //-REP
		toReturn.add("run"); //-RUN
		toReturn.add("auto"); //-AUTO	
		toReturn.add("srch"); //-SRCH
		toReturn.add("stemdir"); //-STEMDIR
		toReturn.add("stemex"); //-STEMEX
		toReturn.add("theta"); //-THETA
		
		return toReturn;
	}

	private LinkedHashMap initializeParamQueryMap(){


		LinkedHashMap toReturn = new LinkedHashMap();

		toReturn.put("data", "Give the path to the folder containing the nexus files:");
		toReturn.put("grp", "Give the path to the group info file:");
		toReturn.put("mod", "Give the path to the loci info file:");
		toReturn.put("rep", "Give the number of replicates to be run:");
		toReturn.put("run", "Type the path of the folder to be made to hold the LorveRa results:");
		toReturn.put("auto", "Type the steps you would like to be run automatically:");
		toReturn.put("srch", "Type the tree-space search strategy you would like to use in paup:");
		toReturn.put("stemdir", "Type the path to the STEM executable:");
		toReturn.put("stemex", "Type the name of the STEM executable:");
		toReturn.put("theta", "Type the value of theta to be used by STEM:");

		return toReturn;
	}

	/**
	 * Flags are read one by one and each first value is forwarded; a missing flag makes
	 * getRelatedArgs throw InvalidParamException, and nothing after it runs. The run folder is
	 * made first because it passes runFolder to the helpers. After the checks in checkToProceed,
	 * the replicates run at once inside this call.
	 */
	public void passCommandLine(String[] args)throws InvalidParamException{

		String dataFlag = "-DATA";
		String grpFlag = "-GRP";
		String modFlag = "-MOD";
		String repFlag = "-REP";
		String srchFlag = "-SRCH";
		String runFlag = "-RUN";
		String thetaFlag = "-THETA";
		String autoFlag = "-AUTO";
		String stemexFlag = "-STEMEX";
		String stemdirFlag = "-STEMDIR";
	
		String sampleKey = "sample";
		String paupKey = "paup";
		String stemKey = "stem";
		String permKey = "perm";
		String cleanKey = "clean";
		String quitKey = "quit";

		//todo: Add error checking. Use a tryCatch to see if param is present or user passes
		// something which isn't a param as an argument			
		
		setRunName(getRelatedArgs(args, runFlag).get(0));
		
		passDataFolderNameToLoader(getRelatedArgs(args, dataFlag).get(0));
		
		passSeqModFileToLoader(getRelatedArgs(args, modFlag).get(0)); //modFlag = -MOD		
		
		passGroupFile(getRelatedArgs(args, grpFlag).get(0));
		passSearchToPaupRunner(getRelatedArgs(args, srchFlag).get(0));

		//Params for STEMRunner
		passThetaToSTEMRunner(getRelatedArgs(args, thetaFlag).get(0));

		passStemDirToSTEMRunner(getRelatedArgs(args, stemdirFlag).get(0));

		passStemExToSTEMRunner(getRelatedArgs(args, stemexFlag).get(0));

		setNumbReplicates(getRelatedArgs(args, repFlag).get(0)); //repFlag = -REP
		
		// Every step is enabled if any -AUTO value contains its word, so the single token
		// "sample,paup,stem" turns on three steps.
		autoSample = setAutoBool(getRelatedArgs(args, autoFlag), sampleKey);
		
		autoPaup = setAutoBool(getRelatedArgs(args, autoFlag), paupKey);
		autoPerm = setAutoBool(getRelatedArgs(args, autoFlag), permKey);
		autoSTEM = setAutoBool(getRelatedArgs(args, autoFlag), stemKey);
		autoClean = setAutoBool(getRelatedArgs(args, autoFlag), cleanKey);
		autoQuit = setAutoBool(getRelatedArgs(args, autoFlag), quitKey);

		// The PAUP executable is taken from the -AUTO token that mentions paup.
		if(autoPaup){
			paupRunner.setPaupExec(getPaupCommand(getRelatedArgs(args, autoFlag)));			
		}

		checkToProceed();

		runAutoLoopNTimes(autoSample, autoPaup, autoSTEM, autoPerm, autoClean, autoQuit);

	}

	/**
	 * Matches any argument whose upper-cased form contains the flag, so -data and --DATA both
	 * match, and appends the following arguments until one starts with '-', which also ends the
	 * list at a negative number. Repeated flags add their values in order. Example:
	 * {"-data","./seqs","-rep","5"} with "-DATA" gives ["./seqs"]. No values at all throws
	 * InvalidParamException.
	 */
	private ArrayList<String> getRelatedArgs(String[] args, String flag)throws InvalidParamException{
		ArrayList<String> toReturn = new ArrayList<String>();
		
		for(int i = 0; i < args.length; i++){
			if(args[i].toUpperCase().contains(flag)){
				int j = i+1;
				while(j < args.length && !args[j].startsWith("-")){
					toReturn.add(args[j]);
					j++;
				}
				
			}
		}

		if(toReturn.size() < 1){
			throw new InvalidParamException("There were no arguments passed with this flag: " + flag);
		}else{
			return toReturn;
		}

	}

	/**
	 * The name is normalized by StringUtil.fixFolderName and created with mkdir, which returns
	 * false if the folder already exists or its parent is missing; the path reaches the helpers
	 * only on success.
	 */
	private void setRunName(String name) throws InvalidParamException{
		runFolder = StringUtil.fixFolderName(name);
		File runDir = new File(runFolder);
		
		if(runDir.mkdir()){
			System.out.println("Made this directory: " + runDir.getAbsolutePath());
				// A log file failure sets quit instead of throwing, so the remaining setters still
				// run, but the replicate loop then does nothing.
				try{
					subsampler.setRunName(runFolder);
				}catch(IOException x){
					System.out.println("This file: " + subsampler.getLogFileName() + " could not be accessed.\nQuitting...");
					quit = true;
				}
			exporter.setRunName(runFolder);
			paupRunner.setRunName(runFolder);
			stemRunner.setRunName(runFolder);
			
		}else{
			String message = "Couldn't make this directory: " + runDir.getAbsolutePath() + ".\n";
			System.out.print(message);
			throw new InvalidParamException(message);
		}
	}

	/**
	 * Any loading failure is recorded and rethrown as InvalidParamException with the same message.
	 */
	private void passDataFolderNameToLoader(String data)throws InvalidParamException{

		try{
			commandLineOutput += "Data folder set to: " + data + "\n";
			fileLoader.setDataFolder(StringUtil.fixFolderName(data));
			// The STEM runner receives the file names found in the loaded data folder.
			stemRunner.setSourceNames(fileLoader.getFileNames());
		}catch(Exception e){
			//In this case, should quit program, since the data folder not passed correctly
			commandLineOutput += makeErrorMessage(e);
			throw new InvalidParamException(e.getMessage());
		}

	}

	/**
	 * A single loci file feeds both the PAUP sequence models and the STEM scaling factors.
	 */
	private void passSeqModFileToLoader(String modFileName)throws InvalidParamException{

		try{
			fileLoader.loadSeqModFile(modFileName);
			paupRunner.setSeqModelMap(fileLoader.getSeqModelMap());
			stemRunner.setScalingFactorMap(fileLoader.getStemScaleMap());
		}catch(Exception e){
			commandLineOutput += makeErrorMessage(e);
			throw new InvalidParamException(e.getMessage());
		}

	}

	private void passGroupFile(String grpFileName)throws InvalidParamException{
	
		try{
			fileLoader.passGrpFile(grpFileName);
			subsampler.setTaxaGroupList(fileLoader.getTaxaGroupList()); // Responsibility of driver to 'chain' the items to the hubs
			commandLineOutput += "Loaded this group file: " + grpFileName + "\n";
		}catch (Exception e){
			commandLineOutput += makeErrorMessage(e);
			throw new InvalidParamException(e.getMessage());
		}
	
	}

	private void passSearchToPaupRunner(String searchString) throws InvalidParamException{
		paupRunner.setPaupSearchString(searchString);
	}

	/**
	 * The value must parse as a float and be above zero; "0.01" is stored, while "0" and "abc"
	 * both throw InvalidParamException.
	 */
	private void passThetaToSTEMRunner(String theta) throws InvalidParamException{
		
		try{
			Float thetaNum = Float.parseFloat(theta);
			
			if(thetaNum <= 0){
				throw new InvalidParamException("Theta must be greater than zero.");
			}else{
				stemRunner.setTheta(thetaNum);
			}

		}catch(NumberFormatException x){
			String message = "This " + theta + " was not a valid float.";
			throw new InvalidParamException(message);	
		}

	}
	
	private void passStemDirToSTEMRunner(String path) throws InvalidParamException{
		stemRunner.setSTEMPath(StringUtil.fixFolderName(path));
	}
	
	private void passStemExToSTEMRunner(String exName) throws InvalidParamException{
		stemRunner.setSTEMExec(exName);
	}

	/**
	 * The message is recorded before the range check, so "0" logs "Number of replicates: 0" and
	 * then its error. An out-of-range value is recorded and rethrown, a parse failure is rethrown
	 * without being recorded, and any other exception is only recorded; "4" sets numReps to 4.
	 */
	private void setNumbReplicates(String reps) throws InvalidParamException{
		String pattern = "Number of replicates: %1s"; 
		int trialVal = -1;

		try{
		
			trialVal = Integer.parseInt(reps);
			String message = String.format(pattern, reps);
			commandLineOutput += message + "\n";	
	
			if(trialVal >= 1){
				numReps = trialVal;
			}else{
				throw new InvalidParamException("Invalid value for number of replicates found: " + trialVal);
			}

		}catch(NumberFormatException x){

			String message = "Number format error: " + x.getMessage();
			throw new InvalidParamException(message);

		}catch(InvalidParamException e){
			commandLineOutput += makeErrorMessage(e);
			throw e;
		}catch(Exception e){
			commandLineOutput += makeErrorMessage(e);
		}
	}

	/**
	 * Returns the comma-separated step containing "paup" in any case of the first -AUTO value
	 * that contains it, or "paup" if none matches. "./bin/paup," and "sample,./bin/paup,stem"
	 * become "./bin/paup".
	 */
	private String getPaupCommand(ArrayList<String> fullAutoArgs){
		String toReturn = "paup";
		String target = "paup";
		String current = "";
		
		for(int i = 0; i < fullAutoArgs.size(); i++){
			current = fullAutoArgs.get(i);
			if(current.toLowerCase().contains(target)){
				current = current.trim();
				// lastIndexOf searches backward from the match, so the cut starts after the
				// nearest comma before "paup". For "sample,./bin/paup,stem" the match is at 13 and
				// the comma at 6, which leaves "./bin/paup,stem" before the next step is cut off.
				// With no earlier comma, -1 plus 1 keeps the whole string.
				current = current.substring(current.lastIndexOf(",", current.toLowerCase().indexOf(target)) + 1).trim();
				if(current.contains(",")){
					current = current.substring(0,current.indexOf(","));
				}
				toReturn = current;
				break;
			}
		}

		return toReturn;
	}

	/**
	 * Case-insensitive substring test over every value, so a path token such as ./bin/paup also
	 * enables paup.
	 */
	private boolean setAutoBool(ArrayList<String> fullAutoArgs, String currKey){
		
		String current;
		for(int i = 0; i < fullAutoArgs.size(); i ++){
			current = fullAutoArgs.get(i);
			if(current.toLowerCase().contains(currKey.toLowerCase())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Requires a nonempty sequence model map and a theta that is not negative, the unset value
	 * being -1.
	 */
	private void checkToProceed() throws IllegalStateException{
		//Get file params and check for state
		
		if(!(fileLoader.getSeqModelMap().size() > 0)){
			throw new IllegalStateException("No Sequence models loaded.");
		}
		
		if(stemRunner.getTheta() < 0){
			throw new IllegalStateException("No theta provided at command-line.");
		}

	}

	/**
	 * Replicates run from 0 to numReps-1 while quit stays false. An exception escaping a replicate
	 * ends the loop and sets quit, which also skips the AIC step, but the clean and quit steps
	 * below still run.
	 */
	private void runAutoLoopNTimes(boolean autoSample, boolean autoPaup, boolean autoSTEM, boolean autoPerm, boolean autoClean, boolean autoQuit){
					
		String message = "";
		int currRep = 0;
		
		try{
		while(currRep < numReps && !quit){
			message = "For Rep: " + currRep + "\n";
			commandLineOutput += message;
			System.out.println(message);
			runAutoMethods(currRep, autoSample, autoPaup, autoSTEM, autoPerm);
			currRep++;
		}
		}catch(Exception e){
			message = makeErrorMessage(e);
			commandLineOutput += message + "\n";
			quit = true;
		}

		// The AIC matrix is built once after all replicates, from numReps; an IOException here is
		// only recorded.
		if(autoSTEM){
			if(!quit){
				try{
					System.out.println("Generating AIC matrix");
					stemRunner.setReps(numReps);
					stemRunner.generateAICMatrix(autoSample);
				}catch(IOException x){
					message = makeErrorMessage(x);
					commandLineOutput += message + "\n";
				}
			}
		}
		
		// Each of five subfolders of runFolder is removed by an external rm -r, one at a time, and
		// waitFor makes each removal finish before the next starts. An IO or interrupt error stops
		// the remaining deletions, and its message is only printed.
		if(autoClean){
			System.out.println("Cleaning up:");

			try{	
				LinkedList<String> folderNames = new LinkedList<String>();
				
				folderNames.add("output");
				folderNames.add("log");
				folderNames.add("to_paup");
				folderNames.add("genetrees");
				folderNames.add("to_stem");	


				Iterator<String> iter = folderNames.iterator();
				while(iter.hasNext()){
					String currDir = StringUtil.fixFolderName(iter.next());
					currDir = runFolder + currDir;
					System.out.println("Deleting this directory: " + currDir);
					String [] cmd = {"rm", "-r", currDir};			
					ProcessBuilder pb = new ProcessBuilder(cmd);
					Process p;
					// Merging stderr into stdout lets one reader drain everything; reading until
					// end before waitFor keeps the child from blocking on a full pipe.
					pb.redirectErrorStream(true);
					p = pb.start();
					
					InputStream procOut = p.getInputStream();
					InputStreamReader inputStRead = new InputStreamReader(procOut);
					BufferedReader procReader = new BufferedReader(inputStRead);
					
					String procOutline = null;
					while((procOutline = procReader.readLine()) != null){
						System.out.println(procOutline);//May want to catch this in future
					}
					procReader.close();
					p.waitFor();
					
				}

			}catch(IOException | InterruptedException x){
				System.out.println("Caught a IO Exception here.");
				System.out.println(x.getMessage());

				makeErrorMessage(x);
			}
		}
		
		if(autoQuit){
			quit = true;
		}
	}

	/**
	 * With sampling, the subsampler picks this replicate's files, the exporter writes them and
	 * STEM gets the encoded group list; without sampling, the exporter lists the loaded files and
	 * STEM still gets an encoded group list. PAUP then reads from the exporter's output folder,
	 * and STEM is prepared and run. A ProcessExitValueException sets quit and is rethrown to stop
	 * the loop; any other exception is recorded and printed, and the next replicate still runs.
	 */
	private void runAutoMethods(int currRep, boolean autoSample, boolean autoPaup, boolean autoSTEM, boolean autoPerm) throws ProcessExitValueException{
		
		//Need to subsample -> pass subsampler result + fileNameList to Exporter -> 
		// Exporter pass this to output dir -> PaupRunner loads in files -> Paup run
	try{
		if(autoSample){
			
			exporter.createNFileListOn(subsampler.sampleFilesWithTaxaInfo(fileLoader.getFiles(), currRep, false));
			commandLineOutput += "Successfuly subsampled.\n";
			commandLineOutput += "Passed the subsampler results to the file exporter.\n";
			
			stemRunner.setTaxaGroupList(subsampler.getEncodedTaxaGroupList());
			
			commandLineOutput += "Exporting files.\n";
			
			exporter.setFileFormat(true);
			exporter.setCurrRep(currRep);

			exporter.exportAllFiles();
			
			commandLineOutput += "Successfully exported the files.\n";
		}else{
			//Make a sample-like path and get files from fileLoader.
			//Also need to pass the taxa group list to stemRunner even when not subsampling
			stemRunner.setTaxaGroupList(subsampler.makeFakeEncodedTaxaGroupList(fileLoader.getTaxaGroupList()));
			exporter.setFileFormat(true);
			exporter.makeFakeFileList(fileLoader.getFiles(), currRep);
		}
	
		if(autoPaup){

			paupRunner.setSourceFolder(exporter.getOutputFolder());
			paupRunner.setSourceList(fileLoader.getFileNames());
			
			
			for(int i = 0; i < fileLoader.getFileNames().size(); i++){
				System.out.println(fileLoader.getFileNames().get(i));
			}

			// The exporter's name list is handed to PAUP before it is cleared for the next
			// replicate.
			paupRunner.setFileNameList(exporter.getFileNameList());
			exporter.clearFileNameList();

			commandLineOutput += "Running Paup.\n";
			paupRunner.setCurrRep(currRep);
			paupRunner.runPaup();
			commandLineOutput += "Paup run completed.\n";
		}

		if(autoSTEM){
			System.out.println("Running stem");
			//Prep files
			commandLineOutput += "Running STEM";
			
			//Todo: refactor this out!
			String permInfo = " without taxonomy permutations\n";
			if(autoPerm){
				permInfo = " with taxonomy permutations\n";
			}
			commandLineOutput += permInfo;

			stemRunner.setCurrRep(currRep);
			// STEM is told how many loaded files there are, which is the same count for every
			// replicate.
			stemRunner.setNInOutMaker(fileLoader.getFileNames().size());
			stemRunner.setUsePermutations(autoPerm);
			stemRunner.setLogFileName(subsampler.getLogFileName());
			stemRunner.prepFilesForSTEM(autoPerm);
			stemRunner.runSTEM(autoSample);

		}
	}catch(ProcessExitValueException e){
		quit = true;
		throw e;
	}catch(Exception x){
		commandLineOutput += makeErrorMessage(x);
		x.printStackTrace();
	}
		
	}

	public String getCommandLineOutput(){
		return this.commandLineOutput;
	}

	public boolean quit(){
		return quit;
	}

	/**
	 * Every branch returns the exception's own message except ParseException, which is prefixed
	 * with FileLoader's stat file name.
	 */
	private String makeErrorMessage(Exception ex){

		errCaught = true;
		String message = "";

		Throwable cause = ex.getCause();

		if(ex instanceof FileNotFoundException){
			message = ex.getMessage();
		}else if(ex instanceof ParseException){
			message = "Problem parsing this file: " + FileLoader.getStatFileName() + "\n" + ex.getMessage();
		}else if(ex instanceof FileAlreadyLoadedException){
			message = ex.getMessage();
		}else if(ex instanceof ProcessExitValueException){
			message = ex.getMessage();
		}else{
			message = ex.getMessage();
		}

		return message;
	}
	
	/**
	 * Returns menuResponse with a newline while not quitting, and only a newline after quit.
	 */
	public String getDriverOutput(){
		String toReturn = "\n";
		if(!quit){
			
			if(errCaught){
				toReturn = menuResponse + "\n";
			}else{
				toReturn = menuResponse + "\n";
			}

		}

		return toReturn;
	}


	/**
	 * Only theta is checked; it is the last query asked. Unset, it is -1.
	 */
	public boolean allParamsSet(){
		if(stemRunner.getTheta() < 0){
			return false;
		}
	return true;
	}

	/**
	 * Valid only while currParam is 0 to 9; the interactive loop stops as soon as theta, at index
	 * 9, is accepted.
	 */
	public String getNextParamQuery(){
		String toReturn = "";
		String currParamKey = paramList.get(currParam);
		toReturn = paramQueryMap.get(currParamKey);
		return toReturn;
	}
	
	/**
	 * Each case passes one answer to the same setter the command-line path uses and then advances.
	 * An InvalidParamException is printed and leaves currParam unchanged, so the same query comes
	 * back, for example when the run folder already exists.
	 */
	public void passCurrParam(String param){
		try{
			switch(currParam){
				case 0:
					passDataFolderNameToLoader(StringUtil.fixFolderName(param));
					currParam++;
					break;
				case 1:
					passGroupFile(param);
					currParam++;
					break;
				case 2:
					passSeqModFileToLoader(param);
					currParam++;
					break;
				case 3:
					setNumbReplicates(param);
					currParam++;
					break;
				case 4:
					setRunName(param);
					currParam++;
					break;
				case 5:
					// The auto answer is split on commas, so "sample,./bin/paup,stem" gives three
					// tokens and a PAUP command of "./bin/paup".
					ArrayList<String> fullAutoArgs = new ArrayList<String>();
					StringTokenizer strTok = new StringTokenizer(param, ",");
					while(strTok.hasMoreTokens()){
						fullAutoArgs.add(strTok.nextToken());
					}
					autoSample = setAutoBool(fullAutoArgs, "sample");
					autoPaup = setAutoBool(fullAutoArgs, "paup");
					autoPerm = setAutoBool(fullAutoArgs, "perm");
					autoSTEM = setAutoBool(fullAutoArgs, "stem");
					autoClean = setAutoBool(fullAutoArgs, "clean");
					autoQuit = setAutoBool(fullAutoArgs, "quit");
					//Skip the paup search query when paup is not run
					if(!autoPaup){
						currParam++;
					}else{
						paupRunner.setPaupExec(getPaupCommand(fullAutoArgs));
					}
					// Together with the increment above, this moves from 5 to 7 when PAUP is off,
					// passing over the search query at 6.
					currParam++;
					break;
				case 6:
					paupRunner.setPaupSearchString(param);
					currParam++;
					break;
				case 7:
					stemRunner.setSTEMPath(StringUtil.fixFolderName(param));
					currParam++;
					break;
				case 8:
					stemRunner.setSTEMExec(param);
					currParam++;
					break;
				case 9:
					passThetaToSTEMRunner(param);
					currParam++;
					break;
				case 10:
				break;
			}
				
		}catch(InvalidParamException e){
			System.out.println("There was a problem with the last parameter.");
			System.out.println(e.getMessage());
		}
	
	}

	/**
	 * Runs the replicate loop directly with the interactive settings; checkToProceed is part of
	 * the command-line path only.
	 */
	public void runWithCurrSettings(){

		runAutoLoopNTimes(autoSample, autoPaup, autoSTEM, autoPerm, autoClean, autoQuit);
	}

}
