package org.LorveRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;

import org.LorveRa.Exception.InvalidParamException;
import org.LorveRa.Exception.ProcessExitValueException;

/********************
 * STEMRunner is responsible for actually running STEM after the files have been
 * prepped. It produces an estimate for the species tree.
 * 
 * 
 */

public class STEMRunner {

	/***********************************************************Variable Declarations**********************************************************************************/
	//objects
	private STEMFileMaker fileMaker;
	private StemOutputMaker outMaker;
	//Strings
	private String stemPath, stemExec, logFilePath = null;
	//booleans
	private boolean filesPrepped, permBool;
	//ints
	private int reps, currRep;
	//strings
	private String stemOutput;

	public STEMRunner() {
		// make the file maker
		//strings
		this.stemPath = "./STEMv1.1a/";
		// The executable name is resolved against stemPath, so setSTEMPath must be called before
		// setSTEMExec.
		this.stemExec = "STEM";
		this.reps = 0;
		//objects
		this.fileMaker = new STEMFileMaker();
		this.outMaker = new StemOutputMaker();
		//booleans
		this.filesPrepped = false;
		//ints
		this.currRep = -1;
		//strings
		this.stemOutput = "";
	}

	/*
	 * set the resource directory for use in the fix gene object
	 */
	public void setResDirInMaker(String name) {
		this.fileMaker.setResourceDirInFixer(name);
	}
	
	/**
	 * set the name of the log file, will be passed on to the StemOutputMaker
	 * @param name - a string with the name
	 */
	public void setLogFileName(String name) {
		this.logFilePath = name;
	}
	
	/**
	 * get the theta parameter
	 * 
	 * @return
	 */
	public float getTheta() {
		return this.fileMaker.getTheta();
	}

	/**
	 * get the reps
	 * 
	 * @return
	 */
	public int getReps() {
		return this.reps;
	}

	/**
	 * set the theta paramter
	 * 
	 * @param t
	 */
	public void setTheta(float t) {
		this.fileMaker.setTheta(t);
	}

	/**
	 * set the reps number
	 * 
	 * @param rep
	 */
	public void setReps(int rep) {
		// need to set reps in the stem runner
		this.reps = rep;
		// The count goes to both the file maker and the output maker so that the rep files and the
		// AIC matrix agree.
		this.fileMaker.setReps(this.reps);
		this.outMaker.setN(this.reps);
	}

	/**
	 * sets the current source name
	 * 
	 * @param n
	 * @throws Exception
	 */
	public void setCurrName(String n) throws Exception {
		this.fileMaker.setCurrName(n);
	}

	/**
	 * set the source names in the file maker
	 * 
	 * @param names
	 */
	public void setSourceNames(List<String> names) {
		this.fileMaker.setSourceNames(names);
	}

	/**
	 * set the taxa group list in the file maker
	 * 
	 * @param taxaGroupList
	 */
	public void setTaxaGroupList(TaxaGroupList taxaGroupList) {
		this.fileMaker.setTaxaGroupList(taxaGroupList);
	}

	/**
	 * set the scaling factor for the current source
	 * 
	 * @param scale
	 */
	public void setScalingFactor(String scale) throws Exception {
		this.fileMaker.setScalingFactor(scale);
	}

	/**
	 * set whether taxa permutations are used
	 * 
	 * @param permBool
	 */
	public void setUsePermutations(boolean permBool) {
		this.permBool = permBool;
	}

	/**
	 * Runs STEM on the prepared files
	 * users permutations if they are available
	 * @throws Exception 
	 */
	public void runSTEM(boolean ext) throws IOException, ProcessExitValueException, Exception {
		
		// Files are prepared only once; later calls reuse the rep and settings files already
		// built.
		if (!this.filesPrepped)
			this.prepFilesForSTEM(this.permBool);
		int permNum = this.fileMaker.getPermNumb();
		// Each permutation runs all of its reps before the next permutation starts.
		for (int i = 0; i < permNum; i++)
			this.runStemWithPermNumberI(i, this.currRep >= 0, this.stemPath, ext);

	}


	/**
	 * generate the aic matrix for an extended MU table Is done after the output
	 * files are generated
	 * @param extMu - does the user want an extended Mu table
	 * @throws IOException
	 */
	public void generateAICMatrix(boolean extMu) throws IOException{
		this.outMaker.generateMatrix(this.reps, this.fileMaker.getPermNumb(), this.fileMaker.getPermTGL(), extMu);
	}
	
	/**
	 * prep the files for STEM
	 * 
	 * @throws Exception
	 */
	public void prepFilesForSTEM(boolean perm) throws Exception {
		this.fileMaker.prepFilesForStem(this.stemPath, perm);
		this.filesPrepped = true;
	}

	/**
	 * returns a string of the current settings for STEM to the caller
	 * 
	 * @return
	 */
	private String makeCurrSettingsString() {
		return this.fileMaker.makeCurrSettingsString();
	}

	/**
	 * set the name of the run for use with in and out files
	 * @param runName
	 */
	public void setRunName(String runName) {
		this.fileMaker.setRunName(runName);
		this.outMaker.setRunName(runName);
	}
	
	/**
	 * set the n for the output maker for use with generating the AIC matix
	 * @param n
	 */
	public void setNInOutMaker(int n) {
		this.outMaker.setN(n);
	}
	
	public void setCurrRep(int rep){
		this.currRep = rep;
		this.fileMaker.setCurrRep(rep);
	}

	/**
	 * sets the number of replicates to do
	 * 
	 * @param onlyCurrRep - true means only one rep
	 * @return
	 */
	private int setRepsToDo(boolean onlyCurrRep) {
		// true gives one pass, for the current rep only.
		if(onlyCurrRep) return 1;
		else
		return this.reps;
	}

	/***********
	 * Run STEM for the ith permutation j replications
	 * @param ith - the ith permutation
	 * @param onlyCurrRep - use one rep, the current one
	 * @param STEMPath - 
	 * @param ext - does the user want the extended mu output
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ProcessExitValueException 
	 */
	private void runStemWithPermNumberI(int ith, boolean onlyCurrRep, String STEMPath, boolean ext) throws FileNotFoundException, IOException, ProcessExitValueException {
		//choose how many reps to do
		int j = setRepsToDo(onlyCurrRep);
		// Runs go strictly one after another: every rep overwrites genetrees.tre and settings in
		// the STEM folder, so the next one must not start until waitFor returns.
		for (int rep = 0; rep < j; rep++) {
			//display the information about the rep
			System.out.println("Perm Number: " + ith );
			if(onlyCurrRep) {
				//we are doing only the current rep
				System.out.println("Replicate Number: " +this.currRep);
				this.fileMaker.makeGeneTreeFile(ith ,  this.currRep, STEMPath);
			}
			else{ //do all the replicates
				System.out.println("Replicate Number: " + rep);
				this.fileMaker.makeGeneTreeFile(ith ,  rep, STEMPath);
			}
			// place the setting file in the STEM directory
			this.fileMaker.copySettingsFileToSTEMDir(ith, STEMPath);
			String absPath = new File(STEMPath).getAbsolutePath();
			//generate the STEM process
			ProcessBuilder pb = null;
			// The old format runs the native STEM executable from the STEM folder; the newer
			// format runs stem.jar under java by absolute path.
			if (this.fileMaker.settingsTemplateIsOldVersion()) {
				String execPath = "./" + this.stemExec;
				pb = new ProcessBuilder(execPath);
			} else
				pb = new ProcessBuilder("java", "-jar", absPath + "/" + "./stem.jar");
			// STEM is started in its own folder, where its input files were just written.
			pb.directory(new File(STEMPath));//set the PB's directory to the chosen directory
			System.out.println("#######STEMPATH IS: " + pb.directory().getAbsolutePath());
			//set the ""redirectErrorStream" property to true
			pb.redirectErrorStream(true);
			// Errors were merged into standard output, so the single reader thread below drains
			// both streams and STEM cannot stall on a full pipe. p is read by that thread, so it
			// must stay effectively final.
			Process  p = pb.start();//actually start the STEM process!
			// each rep's output holds only the text of its own run
			this.stemOutput = "";
			//Add an anonymous thread to handle the output text of STEM
			Thread reader = new Thread() {
				@Override
				public void run() {
					try {
						InputStream inputStream = p.getInputStream();
						InputStreamReader inStrRead = new InputStreamReader(
								inputStream);
						BufferedReader readN = new BufferedReader(inStrRead);
						String line = null;
						System.out.println("****STEM Output****");
						while ((line = readN.readLine()) != null) {
							// store the output text as stemOutput string
							stemOutput += line + "\n";
							System.out.println(line);
						}
						inputStream.close();
						p.getOutputStream().close();
					} catch (IOException e) {
						System.out
								.println("Caught an IO exception: " + e.getMessage());
						e.printStackTrace();
					}
				}
			};
			reader.start();// start the run()

			try {// throwable programs
				
				int exitVal = p.waitFor(); // set the exit value
				// the reader must have taken all of STEM's output before it is read here
				reader.join();
				// A non-zero exit throws, which ends all remaining reps and permutations.
				if (exitVal != 0) {// used when the exit value is non-zero
					System.out.println("The STEM process for rep: " + (onlyCurrRep ? this.currRep : rep) + " exited with value: " + exitVal);
					throw new ProcessExitValueException("The STEM process for rep: "
									+ (onlyCurrRep ? this.currRep : rep) + " exited with value: "
									+ exitVal);
				}
				else { //else, we may carry on
					System.out.println("STEM-process completed with exit value: " + exitVal);
				//reading and organizing the STEM output
					if(onlyCurrRep) this.outMaker.makeSTEMOutputFile(ith, this.currRep, STEMPath, ith == 0, this.logFilePath, this.fileMaker.getPermTGL(ith), ext, this.stemOutput);
					else this.outMaker.makeSTEMOutputFile(ith, rep, STEMPath, ith == 0, this.logFilePath, this.fileMaker.getPermTGL(ith), ext, this.stemOutput);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt kills the current STEM process and moves on to the next rep without
				// writing its output.
				p.destroy();
			} finally {
				// Clears the interrupt flag so the next rep's waitFor does not throw at once.
				Thread.interrupted();// clear the interrupted flag
			}
		}
	}
	
	/***
	 * set the scaling factor map within
	 * @param scaleFacMap
	 */
	public void setScalingFactorMap(LinkedHashMap<String, Float> scaleFacMap) {
		this.fileMaker.setScalingMap(scaleFacMap);
	}

	/**
	 * Sets the path of STEM.
	 * @param path
	 * @throws InvalidParamException 
	 */
	public void setSTEMPath(String path) throws InvalidParamException {
		if(this.fileExists(path)){
			this.stemPath = StringUtil.fixFolderName(path);
		}
		else throw new InvalidParamException("This path: " + path + " was not a valid path.");
	}
	
	/**
	 * check if the file exiss
	 * @param path
	 * @return
	 */
	private boolean fileExists(String path) {
		return (new File(path).exists());
	}

	/**
	 * Sets the name of STEM's executable.
	 * @param pathToExec
	 * @throws InvalidParamException 
	 */
	public void setSTEMExec(String pathToExec) throws InvalidParamException {
		//only exists if there is an exec at that path name
		if(this.fileExists(this.stemPath+pathToExec))
		this.stemExec = pathToExec;
		else throw new InvalidParamException("This file, " + pathToExec + " the STEM executable, was not found.");
	}



	
	
	
}
