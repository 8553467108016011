package org.LorveRa;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.LorveRa.Exception.FileAlreadyLoadedException;
import org.biojava.bio.seq.io.ParseException;
import org.biojava.bio.alignment.Alignment;
import org.biojavax.bio.phylo.io.nexus.NexusFile;
import org.biojavax.bio.phylo.io.nexus.NexusFileBuilder;
import org.biojavax.bio.phylo.io.nexus.NexusFileFormat;
import org.biojavax.bio.phylo.io.phylip.PHYLIPFileBuilder;
import org.biojavax.bio.phylo.io.phylip.PHYLIPFileFormat;

/**
 * FileLoader parses Nexus or PHYLIP data files and the group file, and stores the
 * loaded data keyed by file name.
 */

public class FileLoader {
    /**
     * Loaded files are kept keyed by their exact path string. dataFolder starts empty, so seqmodel
     * keys are then used as paths on their own.
     */
    public FileLoader() {
        fileLoaded = false;
        grpLoaded = false;
        lociParser = new LociInfoParser();
        dataFolder = new String();
    }

    /** The loaded files, keyed by file name.**/
    private LinkedHashMap<String,Object> files = new LinkedHashMap<String,Object>();

    /** The Lineages**/
    private TaxaGroupList grp = new TaxaGroupList();

    /** The input file name (full path) **/
    static String statFileName;

    /** The current file**/
    private String currFileName;

    /** The Pipelines variables. **/
    private boolean fileLoaded;
    private boolean grpLoaded;
    private LociInfoParser lociParser;

    private String dataFolder;

    /**
     * Passes the phylogenetic data file. The substitution model and STEM scaling factor are
     * to be passed via separate commands.
     * @param inputfile The name of the datafile (full path)
     * @throws IOException if the file is not formatted correctly, not found, etc.
     * @throws ParseException if the file is not formatted correctly, not found, etc.
     */
    public void passPhyloFile(String inputfile) throws Exception {

        // Reset first, so a failed parse leaves fileLoaded false; the loaders set it true only
        // after parsing succeeds.
        fileLoaded = false;
        if (!fileAlreadyLoaded(inputfile)) {
            this.currFileName = inputfile;
            // statFileName is static, so every FileLoader shares the last file passed.
            this.statFileName = inputfile;
            loadFile(inputfile); // loads the alignment for the first time.
        }  else throw new FileAlreadyLoadedException(); // throws an exception because the file has already been
                                                        // loaded.
    }

    /**
     * Passes a group file.
     * @param groupFileName
     * @throws FileNotFoundException
     * @throws Exception
     */
    public void passGrpFile(String groupFileName) throws Exception {
        if (grpLoaded) throw new FileAlreadyLoadedException("A group file has already been loaded."); // throws and error
        else {
            passNewGrpFile(groupFileName); // reads in the new group name
        }
    }

    /**
     * Reads in a new group file
     * @throws FileNotFoundException
     * @throws Exception
     */
    public void passNewGrpFile(String groupFileName) throws Exception {
        // Replaces any earlier group list without checking grpLoaded.
        this.grp = makeTaxaGroupList(groupFileName);
        this.grpLoaded = true;
    }

    /**
     * Calls a <code> GroupFileParser<code/> object to parse the group file.
     * @param groupFileName File path of the group file.
     * @returns this.group group with the lineages in it.
     * @throws FileNotFoundException if the file is not found.
     */
    private TaxaGroupList makeTaxaGroupList(String groupFileName) throws FileNotFoundException, Exception {
        GroupFileParser parser = new GroupFileParser();
        return parser.parseGroupFile(groupFileName); // creates group
    }

    /**
     * @return this.group the lineage defined in the group file.
     */
    public TaxaGroupList getTaxaGroupList() {
        return this.grp;
    }

    /**
     * Checks to see if the file has already been loaded.
     * @param fileName	the file to be loaded.
     * @return true if the file is already loaded. False otherwise.
     */
    private boolean fileAlreadyLoaded (String fileName) {
        return this.files.containsKey(fileName);
    }

    /**
     * @return statFileName full path of the file parsed.
     */
    public static String getStatFileName() {
        return FileLoader.statFileName;
    }

    /**
     * @return statFileName full path of the current file parsed.
     */
    public String getCurrFileName() {
        return this.currFileName;
    }

    /**
     * @return fileLoaded
     */
    public boolean fileLoaded() {
        return this.fileLoaded;
    }

    /**
     * Loads a file.
     * If the file is nexus format, then call the appropriate method.
     * @param inputfile
     *		the file to be loaded.
     *
     * @throws IOException if the file is not formatted correctly, not found, etc.
     * @throws ParseException if the file is not formatted correctly, not found, etc.
     */

    private void loadFile(String inputfile) throws IOException, ParseException, Exception {
        File f = new File(inputfile);	// creates file f.
        if (testForNexus(inputfile)) {
            this.files.put(inputfile, loadNexusFile(f));
        } else this.files.put(inputfile, loadPhylipFile(f));
    }

    /**
     * Checks to see if the file uses nexus file format.
     * @param inputfile
     *		The file to be loaded.
     * @return true if the file uses nexus file format. False otherwise.
     */

    private boolean testForNexus(String inputfile) {
        // Any path containing ".nex" anywhere counts as Nexus, such as "a.nexus"; all others are
        // parsed as PHYLIP.
        return inputfile.contains(".nex");
    }

    /**
     * Loads a Nexus formatted file. Returns the NexusFile. 
     * This method is basically a wrapper for <code> parse <code/> 
     * @param f - NexusFile to be loaded.
     * @throws IOException if the file is not formatted correctly, not found, etc.
     * @throws ParseException if the file is not formatted correctly, not found, etc.
     */
    private NexusFile loadNexusFile(File f) throws IOException, ParseException {

        NexusFileBuilder nfh = new NexusFileBuilder();	// parses the nexus files using biojava.
        NexusFileFormat.parseFile( nfh,f );
        this.fileLoaded = true;
        return nfh.getNexusFile();
    }

    /**
     * Loads a Phylip formatted file.
     * @param f file of interest
     * @return Returns the Alignment.
     * @throws IOException if the file is not the incorrect format, not found, etc.
     * @throws ParseException if the file is not the incorrect format, not found, etc.
     */
    private Alignment loadPhylipFile (File f) throws IOException, ParseException {

        PHYLIPFileBuilder pfh = new PHYLIPFileBuilder();
        PHYLIPFileFormat.parseFile( pfh, f );
        this.fileLoaded = true;
        return pfh.getAlignment();
    }

    /**
     * Loads the seqmodel.conf file.
     * @param seqModFileName
     * @throws IOException
     * @throws Exception
     */
    public void loadSeqModFile (String seqModFileName) throws IOException, Exception {
        try {
            this.lociParser.parseSeqModelFile(seqModFileName);
        } catch (Exception e) {
            // Any parse failure is reported as an IOException naming the file.
            throw new IOException("Problem parsing the Loci Info file: " + seqModFileName);
        }
        System.out.println("Loaded this SequenceModelFile: " + seqModFileName);

        Iterator<String> seqModNames = this.lociParser.getSeqModelMap().keySet().iterator();

        while (seqModNames.hasNext()) {
            String currKey = seqModNames.next();
            System.out.println("Loading this file: " + this.dataFolder + currKey);
            // dataFolder is joined directly to each key, so it must end with a separator, as in
            // "data/" + "locus1.nex". A failure stops the loop, and files loaded earlier stay
            // loaded.
            passPhyloFile(this.dataFolder + currKey);
        }
    }

    public LinkedHashMap<String,Float> getStemScaleMap() {
        return this.lociParser.getSTEMScaleMap();
    }

    public LinkedHashMap<String,String> getSeqModelMap() {
        return this.lociParser.getSeqModelMap();
    }

    public LinkedList<String> getFileNames() {
        LinkedList<String> fileNames = new LinkedList<String>();
        // Returns a copy of the keys in load order; getFiles below returns the live map.
        fileNames.addAll(this.files.keySet());
        return fileNames;
    }

    public LinkedHashMap<String,Object> getFiles() {
        return this.files;
    }

    public void setDataFolder(String dataFolder) throws IOException {
        if (!new File(dataFolder).isDirectory()) throw new IOException("Argument passed as data folder: " + dataFolder + " is not a directory.");
        else this.dataFolder = dataFolder;
    }
}
