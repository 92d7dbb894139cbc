package gov.elvano.wcb.spadc.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JTextPane;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Needs a display: the README's test command runs under xvfb-run.
public class SimpleFileChooserTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void qualityCheckShowsRowCounts() throws Exception {
        FileUtils.copyDirectory(new java.io.File("."), home.getRoot());
        FileUtils.writeStringToFile(home.newFile("IIF3_ILEC_TARIFF.txt"), "1,2015,DS1,Tariff,0.1,Y\n", "UTF-8");
        SimpleFileChooser sfc = new SimpleFileChooser();
        sfc.dataUtil.setSpadcHome(home.getRoot().getPath());
        sfc.dataUtil.loadAllData();
        JTextPane pane = null;
        for (Component component : sfc.getContentPane().getComponents()) {
            if (component instanceof JTextPane) {
                pane = (JTextPane) component;
            } else if (component instanceof AbstractButton && "Quality Check".equals(((AbstractButton) component).getText())) {
                ((AbstractButton) component).doClick();
            }
        }
        sfc.dispose();
        assertEquals("\nIIF3_ILEC_TARIFF : 1", pane.getText());
    }
}
