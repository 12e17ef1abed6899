/*
 * Runs the SDK's detector and both recognizers on synthetic NV21 frames made by Frames.nv21 and
 * checks what they return, along with the argument checks made when a recognizer is requested.
 * Each test builds its own TaxSDK from the Parameters made in setUp. Detection gets a turned
 * 480x640 frame, and recognition gets a 640x480 frame of printed W-2 lines with rotation 0.
 */
package io.gallero.w2scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaxSDKTest {

    /**
     * Each entry is drawn as one line of text; the prefixes a, b, 1, 4 and 7 are the lines the
     * field test expects back as SSA, EIN and boxes 1, 4 and 7.
     */
    private static final String[] FORM_LINES = {
            "Form W-2 2023", "a 123-45-6789", "b 12-3456789", "1 52000.00", "4 3224.00", "7 150.00"};

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private TaxSDK.Parameters parameters;

    @Before
    public void setUp() throws IOException {
        // The cascade is an empty file and the labels an empty folder, both inside the per-test
        // temporary folder; tessdata comes from the w2scanner.tessdata system property, so the
        // recognition tests depend on that property being set.
        parameters = new TaxSDK.Parameters.Builder()
                .w2CascadePath(folder.newFile("cascade.xml").getPath())
                .labelTrainedDataPath(folder.newFolder("labels").getPath())
                .tesseractTrainedDataPath(System.getProperty("w2scanner.tessdata"))
                .build();
    }

    /** A W-2's lines, black on white, in a 640x480 landscape frame as the recognizers take it. */
    private static byte[] formFrame() {
        BufferedImage picture = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 640, 480);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font("DejaVu Sans", Font.PLAIN, 24));
        for (int i = 0; i < FORM_LINES.length; i++) {
            // Baselines sit 42 px apart starting at y 60, so the six lines fall at 60, 102, 144,
            // 186, 228 and 270, all inside the 480 px height.
            graphics.drawString(FORM_LINES[i], 40, 60 + 42 * i);
        }
        graphics.dispose();
        return Frames.nv21(picture);
    }

    @Test
    public void detectsSheetInTurnedFrame() {
        // The camera frame is 480x640 and turned 90 degrees clockwise gives the upright 640x480
        // picture, in which the sheet spans x 80 to 544 and y 90 to 389 (about 1.55 : 1).
        BufferedImage picture = new BufferedImage(480, 640, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(new Color(30, 30, 30));
        graphics.fillRect(0, 0, 480, 640);
        graphics.setColor(new Color(220, 220, 220));
        graphics.fillRect(90, 95, 300, 465);
        graphics.dispose();

        // Rotation 90 maps frame pixel (x, y) to upright (639 - y, x), so the sheet's pixels x
        // 90..389, y 95..559 become x 80..544, y 90..389.
        W2DetectionResult result = new TaxSDK(parameters).w2Detector().detectForms(Frames.nv21(picture), 480, 640, 90);

        assertEquals(DetectionStatus.OK, result.getDetectionStatus());
        // The expected corners run clockwise from top-left, and both the polygon points and the
        // markers are matched to them by index.
        float[][] corners = {{80, 90}, {544, 90}, {544, 389}, {80, 389}};
        assertEquals(1, result.getBounds().size());
        List<Point> polygon = result.getBounds().get(0);
        assertEquals(4, polygon.size());
        assertEquals(4, result.getMarkers().size());
        for (int i = 0; i < 4; i++) {
            // Upright pixels become fractions of 640 by 480, e.g. 544 / 640 = 0.85 and 389 / 480 ≈
            // 0.8104, compared within 1e-4.
            float x = corners[i][0] / 640;
            float y = corners[i][1] / 480;
            assertEquals(x, polygon.get(i).getX(), 1e-4);
            assertEquals(y, polygon.get(i).getY(), 1e-4);
            Rectangle marker = result.getMarkers().get(i);
            assertEquals(x, marker.getX() + marker.getWidth() / 2, 1e-4);
            assertEquals(y, marker.getY() + marker.getHeight() / 2, 1e-4);
        }
    }

    @Test
    public void recognizesFields() {
        List<String> fields = new ArrayList<>();
        for (W2Field field : new TaxSDK(parameters).w2Recognizer().recognizeFields(formFrame(), 0)) {
            fields.add(field.getType() + " " + field.getValue());
        }

        // Order matters here, and the title line yields no field.
        assertEquals(List.of("SSA 123-45-6789", "EIN 12-3456789", "BOX_1 52000.00", "BOX_4 3224.00", "BOX_7 150.00"), fields);
    }

    @Test
    public void recognizesYear() {
        W2YearRecognitionResult result = new TaxSDK(parameters).w2YearRecognizer().recognizeYear(formFrame(), 0);

        // The only 2023 in the frame is on the title line.
        assertEquals(2023, result.getYear());
    }

    @Test
    public void recognizersCheckTheirOwnPathsBeforeNativeCode() {
        // The recognizers read no cascade, so they are made without one.
        new TaxSDK(new TaxSDK.Parameters.Builder(parameters).w2CascadePath(null).build()).w2Recognizer();

        // A path under the temporary root that no step creates.
        String missing = folder.getRoot() + "/missing";
        TaxSDK missingTesseract = new TaxSDK(new TaxSDK.Parameters.Builder(parameters).tesseractTrainedDataPath(missing).build());
        assertEquals("Tesseract file does not exist: " + missing,
                assertThrows(IllegalArgumentException.class, missingTesseract::w2Recognizer).getMessage());

        // A null labels path is refused by w2YearRecognizer with its own message, while
        // w2Recognizer above accepted a null cascade.
        TaxSDK noLabels = new TaxSDK(new TaxSDK.Parameters.Builder(parameters).labelTrainedDataPath(null).build());
        assertEquals("Path to W2 Label Detector is null. Did you forgot to specify it?",
                assertThrows(IllegalArgumentException.class, noLabels::w2YearRecognizer).getMessage());
    }
}
