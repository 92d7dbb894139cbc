/*
 * Builds a Swing window that drives a data-loading utility: each button calls one DataUtil
 * operation and shows the returned text in a read-only scrolling pane or in a status label.
 * Execute Batch File runs a chosen .bat through cmd.exe from its own folder, then reads
 * qc_file.log from the spadc home and shows it. Pick Dir replaces the shared dir field, so the
 * batch chooser opens there next time. The handlers share one DataUtil, the pane and the status
 * label, and each clears the output first. The constructor builds everything, main shows the
 * window, and one checkbox per data type is added last.
 */
package gov.elvano.wcb.spadc.ui;

import gov.elvano.wcb.spadc.DataUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SimpleFileChooser extends JFrame {

    /**
     * One DataUtil instance, created in the constructor before any listener is attached, serves
     * every button handler and checkQuality.
     */
    DataUtil dataUtil;
    /**
     * Starting folder for the batch-file chooser, and the only state carried between clicks.
     */
    File dir = new File("c:\\spadc\\");
    /**
     * Declares IOException so that a failure while building the window propagates out of main.
     */
    public SimpleFileChooser() throws IOException {
        super("SPADC Data Load UI");   // "super" calls the initializer to JFRame, which initializes the class
        setSize(800,800);         // Sets the dimensions (in pixels) of the window
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // Exit when the user presses 'X' in close window
        dataUtil = new DataUtil();

        // Set layout for graphic
        Container c = getContentPane();
        // FlowLayout places components left to right in the order they are added, wrapping at the
        // window width, so the add order below fixes the on-screen order.
        c.setLayout(new FlowLayout());

        // The list of things we will add to the window and their type
        JButton testButton = new JButton("Test Connection");
        JButton openButton = new JButton("Execute Batch File");
        JButton saveButton = new JButton("Save");
        JButton dirButton = new JButton("Pick Dir");
        JButton truncateButton = new JButton("Truncate Tables");
        JButton loadDataButton = new JButton("Load All Data");
        JButton qualityCheckButton = new JButton("Quality Check");
        JTextPane pane = new JTextPane();
        JScrollPane jsp = new JScrollPane(pane);
        JLabel statusbar = new JLabel("Output of your selection will go here");
        JTextArea area = new JTextArea();
        area.setColumns(80);
        area.setRows(10);
        area.setSize(400,400);
        pane.setEditable(false);
        pane.setSize(600,400);
        // FlowLayout sizes components by their preferred size, so this call is what gives the
        // output area its 600x400 size.
        jsp.setPreferredSize(new Dimension(600,400));

        // ### Action Listeners (= behavior in response to selections) ###
        openButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                pane.setText("");
                JFileChooser chooser = new JFileChooser();
                chooser.addChoosableFileFilter(new
                        FileNameExtensionFilter(
                        "Batch Files", "bat"));
                // Opens in the shared dir, which may have been changed by Pick Dir.
                chooser.setCurrentDirectory(dir);
                chooser.setMultiSelectionEnabled(false);         // Allow only one file to be selected at a time
                int option = chooser.showOpenDialog(SimpleFileChooser.this);
                if (option == JFileChooser.APPROVE_OPTION) {
                    if (chooser.getSelectedFile() != null) {
                        String fileSelected = chooser.getSelectedFile().getAbsolutePath();
                        try {
                            String filename = chooser.getSelectedFile().getName();
                            String folder = chooser.getSelectedFile().getParentFile().getAbsolutePath();
                            // Only .bat files are executed, as name and folder separately; for
                            // example C:\spadc\load.bat passes load.bat and C:\spadc. Any other
                            // file skips execution but still falls through to reading the log.
                            if (filename.endsWith(".bat")) {
                                dataUtil.executeOracleCommand("cmd.exe", "/c", filename, folder);
                            }
                            // The log is read whether or not a batch ran. If it is missing,
                            // Scanner throws FileNotFoundException, which the catch below shows as
                            // "Error ...".
                            Scanner s = new Scanner(new File(dataUtil.getSpadcHome(), "qc_file.log"));
                            String qcLog = "";
                            while (s.hasNextLine()) {
                                qcLog += s.nextLine() + "\n";
                            }
                            s.close();
                            statusbar.setText("You just ran " + fileSelected + "\n" + qcLog);
                            pane.setText(qcLog);
                        }
                        catch (Exception e) {
                            pane.setText("Error " + e);
                        }
                    }
                    else {  // What sequence causes this?
                        statusbar.setText("You ran NOTHING ");
                    }
                }
                else {
                    statusbar.setText("You canceled.");
                }
            }
        });      // end action listener for openButton
        dirButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                pane.setText("");
                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int option = chooser.showOpenDialog(SimpleFileChooser.this);
                if (option == JFileChooser.APPROVE_OPTION) {
                    // Directories-only mode means the selection is a folder, which becomes the
                    // next starting point for the batch chooser.
                    dir = chooser.getSelectedFile();
                    statusbar.setText("You opened " + (chooser.getSelectedFile() != null?
                            chooser.getSelectedFile().getName() : "nothing"));
                }
                else {
                    statusbar.setText("You canceled.");
                }
            }
        });      // end action listener for directoryButton

        truncateButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                statusbar.setText("");
                pane.setText("");
                // Runs synchronously inside the click handler, so the window does not repaint
                // until truncateTables returns its message.
                String msg = dataUtil.truncateTables();
                pane.setText(msg);
            }
        });      // end action listener for truncate button
        loadDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                statusbar.setText("");
                pane.setText("");
                // As with truncate, the returned message replaces the pane text once loading
                // finishes.
                String msg = dataUtil.loadAllData();
                pane.setText(msg);
            }
        });
        qualityCheckButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                pane.setText("");
                String msg = checkQuality();
                pane.setText(msg);
            }
        });

        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                pane.setText("");
                String msg = testConnection();
                // The connection result goes to the status label rather than the pane.
                statusbar.setText(msg);
            }
        });

        c.add(testButton);
        c.add(truncateButton);
        c.add(loadDataButton);
        c.add(qualityCheckButton);
        c.add(openButton);
        c.add(dirButton);
        c.add(statusbar);
        c.add(jsp);

        // Runs after every other component is added, so the checkboxes come last in the flow.
        loadCheckBox(c);
    }  // end constructor

    public static void main(String[] args) throws IOException {
        SimpleFileChooser sfc = new SimpleFileChooser();
        sfc.setVisible(true);
    }
    /**
     * Deletes any old log first, so the text returned comes only from this qualityCheck run. If
     * that run writes no log, the result is "Error : " plus the exception.
     */
    public String checkQuality() {
        File f = new File(dataUtil.getSpadcHome(), "qc_file.log");
        if (f.exists()) {  // delete and start over
            f.delete();
        }

        dataUtil.qualityCheck();
        String msg = "";
        Scanner ss = null;
        try {
            ss = new Scanner(new File(dataUtil.getSpadcHome(), "qc_file.log"));
            while (ss.hasNextLine()) {
                String line = ss.nextLine();
                // Each line is prefixed with a newline, so lines A and B give "\nA\nB", with a
                // leading blank line.
                msg += "\n" + line;
            }
            ss.close();
        } catch (FileNotFoundException e) {
            msg = "Error : " + e;
        }
        return msg;
    }  // end checkQuality

    private String testConnection() {
            return dataUtil.testConnection();
    }

    private void addCheckbox(String s) {
        System.out.println("Adding checkbox " + s);
    }

    /**
     * Adds one checkbox per name returned by dataTypes, in that order. Revalidating and repainting
     * after each add makes the container lay out again with the new box.
     */
    private void loadCheckBox(Container c) {
        int x = 50;
        int y = 100;
        for (String s : dataUtil.dataTypes()) {

            JCheckBox cb = new JCheckBox(s);
            cb.setLocation(x, y);
            c.add(cb);
            c.revalidate();
            c.repaint();
            y += 10;
        }
    }

}
