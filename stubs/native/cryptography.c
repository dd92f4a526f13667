/*
 * Stand-in for the native SM4 library (libcryptography.so): not the vendor's code. It serves the
 * JNI methods of com.jalnedex.cryptography.Cryptography with real SM4 (GB/T 32907) from OpenSSL's
 * libcrypto; the vendor's file format is not known, so this one is its own.
 *
 * sm4encrypt(src, dst, key, keystoreName) writes dst as: the magic "SM4F", 8 bytes of key check
 * (the first 8 bytes of SM3 over the SM4 key), a random 16-byte IV, then src in SM4-CBC with
 * PKCS#7 padding. The SM4 key is the first 16 bytes of SM3 over the key text (the callers pass
 * AppConstants.zipPassword or a password the user typed); the key store name is empty at every
 * caller and is not used. sm4decrypt(src, dst, key, keystoreName) reverses it.
 *
 * Return codes, as the callers read them: 0 done; 104 src is not a file of this format (callers
 * then try it as a 7z archive); 105 the key does not open the file or its content is damaged;
 * 106 src cannot be read or dst cannot be written. dst is removed when the work fails.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rand.h>

#define MAGIC "SM4F"
#define MAGIC_LEN 4
#define CHECK_LEN 8
#define IV_LEN 16

enum { DONE = 0, NOT_SM4 = 104, BAD_KEY = 105, IO_FAIL = 106 };

/* The SM4 key from the key text, and its check value. */
static int derive(const char *text, unsigned char key[16], unsigned char check[CHECK_LEN]) {
    unsigned char digest[EVP_MAX_MD_SIZE];
    unsigned int len = 0;
    if (!EVP_Digest(text, strlen(text), digest, &len, EVP_sm3(), NULL) || len < 16) {
        return 0;
    }
    memcpy(key, digest, 16);
    if (!EVP_Digest(key, 16, digest, &len, EVP_sm3(), NULL) || len < CHECK_LEN) {
        return 0;
    }
    memcpy(check, digest, CHECK_LEN);
    return 1;
}

/* Streams in through the cipher into out; 0 when a step fails. */
static int pump(EVP_CIPHER_CTX *ctx, FILE *in, FILE *out) {
    unsigned char buf[65536];
    unsigned char res[65536 + 32];
    size_t got;
    int len;
    while ((got = fread(buf, 1, sizeof(buf), in)) > 0) {
        if (!EVP_CipherUpdate(ctx, res, &len, buf, (int) got) || fwrite(res, 1, len, out) != (size_t) len) {
            return 0;
        }
    }
    if (ferror(in) || !EVP_CipherFinal_ex(ctx, res, &len) || fwrite(res, 1, len, out) != (size_t) len) {
        return 0;
    }
    return 1;
}

static int run(int encrypt, const char *src, const char *dst, const char *text) {
    unsigned char key[16], check[CHECK_LEN], iv[IV_LEN];
    unsigned char head[MAGIC_LEN + CHECK_LEN + IV_LEN];
    if (!derive(text, key, check)) {
        return BAD_KEY;
    }
    FILE *in = fopen(src, "rb");
    if (in == NULL) {
        return IO_FAIL;
    }
    if (!encrypt) {
        if (fread(head, 1, sizeof(head), in) != sizeof(head) || memcmp(head, MAGIC, MAGIC_LEN) != 0) {
            fclose(in);
            return NOT_SM4;
        }
        if (memcmp(head + MAGIC_LEN, check, CHECK_LEN) != 0) {
            fclose(in);
            return BAD_KEY;
        }
        memcpy(iv, head + MAGIC_LEN + CHECK_LEN, IV_LEN);
    } else if (RAND_bytes(iv, IV_LEN) != 1) {
        fclose(in);
        return IO_FAIL;
    }
    FILE *out = fopen(dst, "wb");
    if (out == NULL) {
        fclose(in);
        return IO_FAIL;
    }
    int code = DONE;
    if (encrypt) {
        memcpy(head, MAGIC, MAGIC_LEN);
        memcpy(head + MAGIC_LEN, check, CHECK_LEN);
        memcpy(head + MAGIC_LEN + CHECK_LEN, iv, IV_LEN);
        if (fwrite(head, 1, sizeof(head), out) != sizeof(head)) {
            code = IO_FAIL;
        }
    }
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    if (code == DONE && (ctx == NULL || !EVP_CipherInit_ex(ctx, EVP_sm4_cbc(), NULL, key, iv, encrypt))) {
        code = IO_FAIL;
    }
    if (code == DONE && !pump(ctx, in, out)) {
        code = ferror(in) || ferror(out) || encrypt ? IO_FAIL : BAD_KEY;
    }
    EVP_CIPHER_CTX_free(ctx);
    fclose(in);
    if (fclose(out) != 0 && code == DONE) {
        code = IO_FAIL;
    }
    if (code != DONE) {
        remove(dst);
    }
    return code;
}

static jint call(JNIEnv *env, int encrypt, jstring src, jstring dst, jstring key) {
    if (src == NULL || dst == NULL || key == NULL) {
        return 1001;
    }
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    jint code = (s != NULL && d != NULL && k != NULL) ? run(encrypt, s, d, k) : IO_FAIL;
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, src, s);
    if (d != NULL) (*env)->ReleaseStringUTFChars(env, dst, d);
    if (k != NULL) (*env)->ReleaseStringUTFChars(env, key, k);
    return code;
}

JNIEXPORT jint JNICALL Java_com_jalnedex_cryptography_Cryptography_sm4encrypt(JNIEnv *env, jclass c,
        jstring src, jstring dst, jstring key, jstring keystoreName) {
    return call(env, 1, src, dst, key);
}

JNIEXPORT jint JNICALL Java_com_jalnedex_cryptography_Cryptography_sm4decrypt(JNIEnv *env, jclass c,
        jstring src, jstring dst, jstring key, jstring keystoreName) {
    return call(env, 0, src, dst, key);
}
