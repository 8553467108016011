package org.LorveRa;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.biojava.bio.seq.io.ParseException;
import org.biojava.bio.alignment.Alignment;
import org.biojavax.bio.phylo.io.nexus.CharactersBlock;
import org.biojavax.bio.phylo.io.nexus.DataBlock;
import org.biojavax.bio.phylo.io.nexus.NexusFile;
import org.biojavax.bio.phylo.io.nexus.NexusFileFormat;

/**
 * Exports STEM/PAUP* files.
 * FileExporter is used by the Calculator class to create STEM/PAUP* files.
 */

public class FileExporter {

    /** If set to true, the data files are exported in nexus format. If set to false,
     * the data files are exported in phylip format. **/
    private boolean nexusFormat;

    /** If set to true, the data files are exported in phylip format. If set to false,
     * the data files are exported in nexus format. **/
    private boolean phylipFormat;

    /** Full path to the file. **/
    static String statFileName;

    // data structures for the exporter
    private String outputFolder;

    /** Variables for handling data files **/
    private int currRep;
    /**
     * Each map is one replicate, keyed by source path, in insertion order.
     */
    private LinkedList<LinkedHashMap<String,NexusFile>> nexusReps;
    private LinkedList<LinkedHashMap<String,Alignment>> phylipFiles;
    private LinkedList<String> fileNameList;

    /** Trial Name **/
    private String runName = null;

    /**
     * Default Constructor
     */
    public FileExporter() {
        // Both format flags start false, so until setFileFormat is called the exporter writes
        // PHYLIP.
        nexusReps = new LinkedList<LinkedHashMap<String,NexusFile>>();
        phylipFiles = new LinkedList<LinkedHashMap<String,Alignment>>();
        outputFolder = "./output/";
        nexusFormat = false;
        phylipFormat = false;
        fileNameList = new LinkedList<String>();
        currRep = -1;
    }

    private void initOutputFolder() {

        // The folder name is runName followed directly by outputFolder. For example, "run1" gives
        // "run1./output/". mkdir creates only the last level, and its result is ignored.
        File out = new File(this.runName + this.outputFolder);
        out.mkdir();
    }

    /**
     * Determines if the data files will be saved using Nexus file format.
     * @param format If set to true, the data files will be saved using
     * Nexus file format. If set to false, the data files will be saved using
     * PHYLIP file format.
     */
    public void setFileFormat(boolean format) {
        this.nexusFormat = format;
        // The two flags are always set as opposites here.
        this.phylipFormat = !format;
    }

    /**
     * @return outFolder 
     */

    public String getOutputFolder() {
        return this.outputFolder;
    }

    public LinkedList<String> getFileNameList() {
        return this.fileNameList;
    }

    public void setNexusReps(LinkedList NexusList) {
        this.nexusReps = NexusList;
    }

    /**
     * Replaces all replicates with a single map; use it together with setCurrRep so that map is
     * numbered by currRep.
     */
    public void createNFileListOn (LinkedHashMap files) {
        this.nexusReps.clear();
        this.nexusReps.add(files);
    }

    public void setCurrRep (int repNum) {
        this.currRep = repNum;
    }

    /**
     * Exports the data files to file.
     * @throws IOException if the file is not formatted correctly or found.
     * @throws ParseException if the file is not formatted correctly or found.
     */
    public void exportAllFiles() throws IOException, ParseException, Exception {
        if (this.nexusReps.size()>0) {
            // When currRep >= 0, every map is written under that one replicate number; otherwise
            // the list index is the replicate number.
            exportNexusFiles(this.nexusReps,currRep>=0); // exports the files
        } else {
            throw new IOException("The nexus files were not set.");
        }
    }

    /**
     * Exports nexus data files to the desired format.
     * @param reps List of nexus Files
     * @throws IOException if the file is not found or formatted correctly.
     * @throws ParseException if the file is not found or formatted correctly.
     */
    private void exportNexusFiles(LinkedList<LinkedHashMap<String,NexusFile>> reps, boolean singleRep) throws IOException, ParseException, Exception {

        for (int i = 0; i<reps.size(); i++) {			// for each replicate
            LinkedHashMap<String,NexusFile> currNexFile = reps.get(i);
            Set<String> keys = currNexFile.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                // gets the file name
                String currKey = iter.next();
                String currName = extractFileName(currKey);
                if (singleRep) {
                    exportNexusFileObject(currName,this.currRep,currNexFile.get(currKey));
                    // creates a nexus file
                } else exportNexusFileObject(currName,i,currNexFile.get(currKey));
            }
        }
        System.out.println("Successfully exported the files.");
    }

    private String extractFileName(String currName) {
        // For example, "data/locus1.nex" gives "locus1". The name must contain a '.' after its
        // last '/'.
        return currName.substring(currName.lastIndexOf('/')+1,currName.lastIndexOf("."));
    }

    public void clearFileNameList() {
        this.fileNameList.clear();
    }

    /**
     * Exports a nexus file object for the given replicate.
     * @param fileName
     * @param repNum
     * @throws IOException if the file is not formatted correctly or found.
     * @throws ParseException if the file is not formatted correctly or found.
     */
    private void exportNexusFileObject(String fileName, int repNum, NexusFile nexFile) throws IOException, ParseException, Exception {

        fileName = makeRepNexFileName(fileName,repNum);
        // The name is recorded before the file is written, so a failed write still leaves it in
        // the list.
        this.fileNameList.add(fileName);
        File fn = new File(fileName);		// creates the file at the end of the path
        fn.createNewFile();
        FileWriter fw = new FileWriter(fn);

        try {
            if (this.nexusFormat) {
                NexusFileFormat.writeWriter(fw, nexFile);
                fw.write(makeTailFile(fileName));
            } else writeNexusAsPHYLIPFile(fw,nexFile);

            fw.flush();
        } finally {
            fw.close();
        }
        System.out.println("Exported this file: " + fileName);
    }

    /**
     * For example, runName "run1", ID "locus1" and rep 2 give "run1./output/locus1.rep2.nex";
     * PHYLIP names have no extension.
     */
    private String makeRepNexFileName(String fileID, int repNum) {
        String out = new String();
        if (nexusFormat) {
            out = this.runName + this.outputFolder + fileID + ".rep" + repNum + ".nex";
        } else out = this.runName + this.outputFolder + fileID + ".rep" + repNum;
        return out;
    }

    private void writeNexusAsPHYLIPFile(FileWriter fw, NexusFile nf) throws IOException, ParseException {

        // The Nexus file must contain a DATA block; getDataBlock returns null otherwise.
        DataBlock db = NexusUtil.getDataBlock(nf);

        int numTax = db.getDimensionsNTax();
        int numChar = db.getDimensionsNChar();
        // The PHYLIP header line is "ntax nchar", for example "4 500".
        String headerLine = new String(numTax + " " + numChar + "\n");
        fw.write(headerLine);

        Collection taxaIDs = db.getMatrixLabels();
        Iterator iter = taxaIDs.iterator();

        while (iter.hasNext()) {
            String currID = (String) iter.next();
            String nextLine = makePhylipID(currID);
            nextLine+=getSequenceString(db,currID);

            fw.write(nextLine + "\n");
        }
        fw.flush();
    }

    private String makePhylipID(String id) {
        // Short IDs are padded with spaces, so "sp1" becomes "sp1" followed by seven spaces; long
        // IDs are cut to ten characters.
        if (id.length() > 10) {
            return id.substring(0, 10);
        } else {
            String temp = id;
            do temp+=" ";
            while (temp.length()<10);
            return temp;
        }
    }

    private String getSequenceString(CharactersBlock db, String name) {
        String out = new String();

        List seqList = db.getMatrixData(name);
        for (int i = 0; i<seqList.size(); i++) {
            out+=(String) seqList.get(i);
        }
        return out;
    }

    private String makeTailFile(String fileName) {
        String tailFile = new String();
        // For example, "run1./output/locus1.rep2.nex" gives
        // "run1./to_paup/runcommands.locus1.rep2.nex".
        String commandFile = this.runName + "./to_paup/" + "runcommands." +
        getFileID(fileName) + ".nex";
        tailFile = "\nbegin paup;\nexecute " + commandFile + ";\nend;\n";	// exports the commands 

        return tailFile;
    }

    private String getFileID(String fileName) {
        return fileName.substring(fileName.lastIndexOf("/")+1,fileName.lastIndexOf("."));
    }

    public void setRunName (String runName) {
        this.runName = runName;
        initOutputFolder();
    }

    /**
     * Fills fileNameList with the names exportNexusFileObject would use, without writing any file.
     */
    public void makeFakeFileList (LinkedHashMap<String,Object> files, int repNum) {
        System.out.println("Checking makeFileList");
        Iterator<String> iter = files.keySet().iterator();

        while (iter.hasNext()) {
            // gets the file name
            String currName = iter.next();
            System.out.println("This is currFileName: " + currName);
            System.out.println("This is the result: " + makeRepNexFileName(extractFileName(currName),repNum));
            this.fileNameList.add(makeRepNexFileName(extractFileName(currName),repNum));
        }

    }
}
