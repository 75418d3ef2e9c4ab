package com.soltarex.jombudget.Helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandomSpi;

/**
 * Security provider offering the seedable "SHA1PRNG" SecureRandom that AesCrypto derives its key
 * with: seeded before first use, it gives the same bytes for the same seed.
 */
public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG SecureRandom");
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
    }

    /** SHA-1 over the seed and a counter: each block is SHA-1(state, counter). */
    public static class Sha1Prng extends SecureRandomSpi {
        private final MessageDigest digest;
        private byte[] state = new byte[0];
        private long counter;
        private final byte[] block = new byte[20];
        private int blockPos = block.length;

        public Sha1Prng() throws NoSuchAlgorithmException {
            digest = MessageDigest.getInstance("SHA-1");
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            digest.update(state);
            digest.update(seed);
            state = digest.digest();
            blockPos = block.length;
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            for (int i = 0; i < bytes.length; i++) {
                if (blockPos == block.length) {
                    digest.update(state);
                    for (int b = 0; b < 8; b++) {
                        digest.update((byte) (counter >>> (8 * b)));
                    }
                    counter++;
                    System.arraycopy(digest.digest(), 0, block, 0, block.length);
                    blockPos = 0;
                }
                bytes[i] = block[blockPos++];
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            byte[] seed = new byte[numBytes];
            new java.security.SecureRandom().nextBytes(seed);
            return seed;
        }
    }
}
