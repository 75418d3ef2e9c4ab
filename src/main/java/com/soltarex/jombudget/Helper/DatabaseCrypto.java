/*
 * Converts the database file to and from an AES-encrypted copy. encryptDatabase reads
 * StoragePaths.testDatabaseFile and writes a .db.crypt file into StoragePaths.databaseFolder.
 * decryptDatabase reads a given file and writes the plain bytes over the file named
 * EWALLETTESTDB3, the name WalletDbHelper opens. Both use the same key and
 * Cipher.getInstance("AES"), so a file decrypts correctly only if it was produced by
 * encryptDatabase.
 */
package com.soltarex.jombudget.Helper;

import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.icons.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DatabaseCrypto {
    private final String TAG = DatabaseCrypto.class.getName();

    public String getDatabaseSize(){
        String size_string = null;

        File db = StoragePaths.testDatabaseFile;

        if(db != null){
            // Integer division rounds down: 1500 bytes show as "1 KB", and anything under 1024
            // bytes shows as "0 KB". The method returns null only when the file field is null.
            long size = db.length() / 1024;
            size_string = String.valueOf(size)+" KB";
        }
        return size_string;
    }

    //Encrypt the database
    public void encryptDatabase(int mode) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        FileInputStream fis = new FileInputStream(StoragePaths.testDatabaseFile);

        String outputPath;

        // Mode 1 builds the name from the current date and time, so backups pile up side by side.
        // Any other mode overwrites database.db.crypt.
        if(mode == 1){//Encrypt database with unique name for backup purpose
            outputPath = StoragePaths.databaseFolder + "/" + DateUtils.getCurrentDateTime() + ".db.crypt";
        }else{
            outputPath = StoragePaths.databaseFolder + "/" + "database.db.crypt";
        }

        try {
            // The result of mkdirs is ignored. If the folder cannot be created, the
            // FileOutputStream below throws.
            StoragePaths.databaseFolder.mkdirs();
            FileOutputStream fos = new FileOutputStream(outputPath);
            try {
                byte[] keyStr = "YOUR_AES_KEY_16B".getBytes(); //Encryption key
                SecretKeySpec key = new SecretKeySpec(keyStr, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                CipherOutputStream out = new CipherOutputStream(fos, cipher);

                int b;
                byte[] d = new byte[8];
                while((b = fis.read(d)) != -1) {
                    out.write(d, 0, b);
                }

                out.flush();
                // Closing the cipher stream finishes the cipher and writes the padded last block.
                // The output file is complete only after this call.
                out.close();
            } finally {
                fos.close();
            }
        } finally {
            fis.close();
        }

    }

    //Decrypt database
    public void decryptDatabase(String file_path) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        String databaseUri = StoragePaths.databaseDir;
        // Writes over the live database file. WalletDbHelper turns write-ahead logging off so that
        // open connections read the restored pages.
        databaseUri+="EWALLETTESTDB3";

        FileInputStream fis = new FileInputStream(file_path);
        try {
            FileOutputStream fos = new FileOutputStream(databaseUri);
            try {
                byte[] k = "YOUR_AES_KEY_16B".getBytes();
                SecretKeySpec key = new SecretKeySpec(k, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, key);
                CipherInputStream in = new CipherInputStream(fis, cipher);
                int b;
                byte[] d = new byte[8];
                // read returns -1 only after the last block has been decrypted and its padding
                // removed. The bytes are written straight to the database path as they arrive.
                while((b = in.read(d)) != -1) {
                    fos.write(d, 0, b);
                }
                fos.flush();
            } finally {
                fos.close();
            }
        } finally {
            // Also ends the cipher stream that reads from it
            fis.close();
        }
    }

}
