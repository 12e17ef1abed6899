package io.gallero.w2scanner.example;

import io.gallero.w2scanner.Frames;
import io.gallero.w2scanner.TaxSDK;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Example of a caller: scans a picture of a W-2 (PNG or JPEG, 4:3 landscape) and prints what the
 * detector and both recognizers return.
 * Arguments: picture, cascade file, labels folder, tessdata folder.
 */
public class ScanPicture {

    public static void main(String[] args) throws IOException {
        BufferedImage picture = ImageIO.read(new File(args[0]));
        byte[] nv21 = Frames.nv21(picture);
        TaxSDK sdk = new TaxSDK(new TaxSDK.Parameters.Builder()
                .w2CascadePath(args[1])
                .labelTrainedDataPath(args[2])
                .tesseractTrainedDataPath(args[3])
                .build());
        System.out.println(sdk.w2Detector().detectForms(nv21, picture.getWidth(), picture.getHeight(), 0));
        System.out.println(sdk.w2Recognizer().recognizeFields(nv21, 0));
        System.out.println(sdk.w2YearRecognizer().recognizeYear(nv21, 0));
    }
}
