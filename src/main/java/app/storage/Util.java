/*
 * Static helpers for digits, random numbers, resource loading, text lookup and int sorting. The
 * private instance supplies the Class that getResourceAsStream is called on. The resource and text
 * readers catch exceptions and return null or an empty string instead of throwing. loadImage falls
 * back to a 1×1 image.
 */
package app.storage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class Util {
    private static Random random = new Random();
    private static Util instance = new Util();

    private Util() {
    }

    /**
     * Counts places from the right, with place 0 as the units: digitAt(4075, 1) gives 7, and any
     * place beyond the length gives 0.
     */
    public static int digitAt(int n, int place) {
        String nString = n + "";
        if (place >= nString.length())
            return 0;

        return nString.charAt(nString.length() - place - 1) - 48;
    }

    public static int randomInt(int n) {
        if (n <= 0)
            return 0;

        // nextInt may be negative, so the remainder lies between -(n-1) and n-1; negating a
        // negative one folds the result into 0..n-1.
        int randomInt = random.nextInt() % n;

        return (randomInt < 0) ? -randomInt : randomInt;
    }

    public static String lookupText(String dictionaryId, String key) {
        DataInputStream din = null;
        String result = "";
        try {
            din = new DataInputStream(Util.instance.getClass()
                    .getResourceAsStream("/res/" + dictionaryId + ".txt"));
            String k;
            do {
                // The file is a sequence of UTF key/value pairs, and the value of each key that
                // doesn't match is read and skipped. Reaching the end throws, which stops the
                // search and leaves the empty result.
                k = din.readUTF();
                if (k.equals(key)) {
                    result = din.readUTF();
                    break;
                }
                din.readUTF();
            } while (true);

        } catch (Exception err) {
        }
        try {
            din.close();
        } catch (Exception err) {
        }
        din = null;

        return result;
    }

    public static byte[] readResource(String filename) {
        byte[] bytes = null;
        InputStream in;
        try {
            in = Util.instance.getClass().getResourceAsStream(filename);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte buf[] = new byte[1024];
            int len = 0;
            // Copies the stream in 1 KB chunks until read returns -1. A missing resource leaves in
            // null, the read throws, and the method returns null.
            while ((len = in.read(buf)) != -1)
                bout.write(buf, 0, len);
            bytes = bout.toByteArray();
            in.close();
            in = null;
            bout = null;
        } catch (Exception ex) {
        }
        return bytes;
    }

    public static Image loadImage(String filename) {
        Image img;
        try {
            img = Image.createImage(filename);

        } catch (Exception ex) {
            img = Image.createImage(1, 1);
        }
        return img;
    }

    /**
     * Insertion sort that moves each element left while its neighbour is smaller, so the largest
     * comes first: {2,5,1} becomes {5,2,1}.
     */
    public static void sortDescending(int theArray[]) {
        for (int i = 0; i < theArray.length; i++) {
            for (int j = i; j > 0 && theArray[j - 1] < theArray[j]; j--) {
                Util.swap(theArray, j, j - 1);
            }
        }
    }

    /**
     * Same insertion sort with the comparison flipped; equal values never swap, so they keep their
     * order.
     */
    public static void sortAscending(int theArray[]) {
        for (int i = 0; i < theArray.length; i++) {
            for (int j = i; j > 0 && theArray[j - 1] > theArray[j]; j--) {
                Util.swap(theArray, j, j - 1);
            }
        }
    }

    private static void swap(int theArray[], int i, int j) {
        int tmp;
        tmp = theArray[i];
        theArray[i] = theArray[j];
        theArray[j] = tmp;
    }

}
