/*
 * Stand-in for the GM/T 0019 SAF device library that SAFAPI (emagent-jni) loads as "safapi":
 * the calls the program makes, done with OpenSSL's libcrypto. SAF_Initialize makes the
 * application's own RSA-2048 key pair (the configuration file is not read); SAF_Login checks the
 * user PIN; SAF_RsaSign signs with that key; SAF_RsaVerifySign checks a signature with a bare
 * RSA modulus (128 or 256 bytes, exponent 65537) or an SM2 key X||Y (64 bytes, user id 1234567812345678);
 * the first argument is the hash id: 1 SM3, 2 SHA1, 4 SHA256. Signatures are PKCS#1 v1.5 (RSA)
 * and DER (SM2).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/ecdsa.h>
#include <openssl/rsa.h>
#include <openssl/core_names.h>
#include <openssl/param_build.h>

#define SAR_OK 0
#define SAR_UnknownErr 0x02000001
#define SAR_AlgoTypeErr 0x02000007
#define SAR_NotInitializeErr 0x02000011
#define SAR_IndataLenErr 0x02000200
#define SAR_HashNotEqualErr 0x02000308
#define SAR_NotLogin 0x02000403
#define USER_PIN "11111111"
#define PIN_TRIES 10

typedef struct { EVP_PKEY *key; int login; int tries; } app_t;

#define FN(name) JNICALL Java_com_ralvalor_safecenter_emAgent_jni_SAFAPI_SAF_1##name

/* Hash ids of SGD, and the DigestInfo prefix that PKCS#1 v1.5 puts before the hash. */
typedef struct { jint id; const char *md; int len; unsigned char prefix[19]; } hash_t;
static const hash_t HASHES[] = {
    {1, "SM3", 18, {0x30, 0x30, 0x30, 0x0c, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01, 0x83, 0x11, 0x05, 0x00, 0x04, 0x20}},
    {2, "SHA1", 15, {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14}},
    {4, "SHA256", 19, {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20}}};

static const hash_t *hash_of(jint id) {
    for (size_t i = 0; i < sizeof HASHES / sizeof HASHES[0]; i++)
        if (HASHES[i].id == id)
            return &HASHES[i];
    return NULL;
}

/* DigestInfo of the data's hash into out (64 bytes); its length, or 0. */
static size_t digest_info(const hash_t *h, JNIEnv *env, jbyteArray in, jint inLen, unsigned char *out) {
    unsigned int mdLen = 0;
    jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
    memcpy(out, h->prefix, h->len);
    int ok = EVP_Digest(data, inLen, out + h->len, &mdLen, EVP_get_digestbyname(h->md), NULL);
    (*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
    return ok ? h->len + mdLen : 0;
}

/* Public key from a bare RSA modulus (e = 65537) or from SM2 X||Y. */
static EVP_PKEY *public_key(const unsigned char *k, int len) {
    EVP_PKEY *pkey = NULL;
    OSSL_PARAM_BLD *bld = OSSL_PARAM_BLD_new();
    BIGNUM *n = BN_bin2bn(k, len, NULL), *e = BN_new();
    unsigned char point[65] = {4};
    int sm2 = len == 64;
    if (sm2) {
        memcpy(point + 1, k, 64);
        OSSL_PARAM_BLD_push_utf8_string(bld, OSSL_PKEY_PARAM_GROUP_NAME, "SM2", 0);
        OSSL_PARAM_BLD_push_octet_string(bld, OSSL_PKEY_PARAM_PUB_KEY, point, sizeof point);
    } else {
        BN_set_word(e, 65537);
        OSSL_PARAM_BLD_push_BN(bld, OSSL_PKEY_PARAM_RSA_N, n);
        OSSL_PARAM_BLD_push_BN(bld, OSSL_PKEY_PARAM_RSA_E, e);
    }
    OSSL_PARAM *params = OSSL_PARAM_BLD_to_param(bld);
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, sm2 ? "SM2" : "RSA", NULL);
    if (params == NULL || ctx == NULL || EVP_PKEY_fromdata_init(ctx) <= 0
        || EVP_PKEY_fromdata(ctx, &pkey, EVP_PKEY_PUBLIC_KEY, params) <= 0)
        pkey = NULL;
    EVP_PKEY_CTX_free(ctx);
    OSSL_PARAM_free(params);
    OSSL_PARAM_BLD_free(bld);
    BN_free(n);
    BN_free(e);
    return pkey;
}

JNIEXPORT jint FN(Initialize)(JNIEnv *env, jobject self, jlongArray handle, jstring cfg) {
    app_t *app = calloc(1, sizeof(app_t));
    if (app == NULL || (app->key = EVP_RSA_gen(2048)) == NULL) {
        free(app);
        return SAR_UnknownErr;
    }
    app->tries = PIN_TRIES;
    jlong h = (jlong) (intptr_t) app;
    (*env)->SetLongArrayRegion(env, handle, 0, 1, &h);
    return SAR_OK;
}

JNIEXPORT jint FN(Finalize)(JNIEnv *env, jobject self, jlong handle) {
    app_t *app = (app_t *) (intptr_t) handle;
    if (app == NULL)
        return SAR_NotInitializeErr;
    EVP_PKEY_free(app->key);
    free(app);
    return SAR_OK;
}

JNIEXPORT jint FN(Login)(JNIEnv *env, jobject self, jlong handle, jint type, jbyteArray container,
                         jint containerLen, jbyteArray pin, jint pinLen, jintArray remain) {
    app_t *app = (app_t *) (intptr_t) handle;
    if (app == NULL)
        return SAR_NotInitializeErr;
    jbyte *p = (*env)->GetByteArrayElements(env, pin, NULL);
    int ok = pinLen == (jint) strlen(USER_PIN) && memcmp(p, USER_PIN, pinLen) == 0;
    (*env)->ReleaseByteArrayElements(env, pin, p, JNI_ABORT);
    app->login = ok;
    app->tries = ok ? PIN_TRIES : app->tries - 1;
    jint left = app->tries;
    (*env)->SetIntArrayRegion(env, remain, 0, 1, &left);
    return ok ? SAR_OK : SAR_NotLogin;
}

JNIEXPORT jint FN(Logout)(JNIEnv *env, jobject self, jlong handle, jint type) {
    app_t *app = (app_t *) (intptr_t) handle;
    if (app == NULL)
        return SAR_NotInitializeErr;
    app->login = 0;
    return SAR_OK;
}

JNIEXPORT jint FN(RsaSign)(JNIEnv *env, jobject self, jlong handle, jbyteArray container,
                           jint containerLen, jint hashId, jbyteArray in, jint inLen,
                           jbyteArray sig, jintArray sigLen) {
    app_t *app = (app_t *) (intptr_t) handle;
    const hash_t *h = hash_of(hashId);
    unsigned char di[64], out[512];
    size_t diLen, outLen = sizeof out;
    jint cap;
    if (app == NULL)
        return SAR_NotInitializeErr;
    if (!app->login)
        return SAR_NotLogin;
    if (h == NULL)
        return SAR_AlgoTypeErr;
    (*env)->GetIntArrayRegion(env, sigLen, 0, 1, &cap);
    if (cap < EVP_PKEY_get_size(app->key) || (*env)->GetArrayLength(env, sig) < cap)
        return SAR_IndataLenErr;
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(app->key, NULL);
    int ok = (diLen = digest_info(h, env, in, inLen, di)) > 0 && EVP_PKEY_sign_init(ctx) > 0
             && EVP_PKEY_sign(ctx, out, &outLen, di, diLen) > 0;
    EVP_PKEY_CTX_free(ctx);
    if (!ok)
        return SAR_UnknownErr;
    jint len = (jint) outLen;
    (*env)->SetByteArrayRegion(env, sig, 0, len, (jbyte *) out);
    (*env)->SetIntArrayRegion(env, sigLen, 0, 1, &len);
    return SAR_OK;
}

JNIEXPORT jint FN(RsaVerifySign)(JNIEnv *env, jobject self, jint hashId, jbyteArray pub, jint pubLen,
                                 jbyteArray in, jint inLen, jbyteArray sig, jint sigLen) {
    const hash_t *h = hash_of(hashId);
    unsigned char di[64];
    size_t diLen;
    if (h == NULL)
        return SAR_AlgoTypeErr;
    if (pubLen != 128 && pubLen != 256 && pubLen != 64)
        return SAR_IndataLenErr;
    jbyte *k = (*env)->GetByteArrayElements(env, pub, NULL);
    EVP_PKEY *pkey = public_key((unsigned char *) k, pubLen);
    (*env)->ReleaseByteArrayElements(env, pub, k, JNI_ABORT);
    if (pkey == NULL)
        return SAR_UnknownErr;
    jbyte *s = (*env)->GetByteArrayElements(env, sig, NULL);
    const unsigned char *signature = (unsigned char *) s;
    int ok;
    if (pubLen == 64) {
        /* SM2 with the default user id of GM/T 0009 (OpenSSL 3 would take an empty one) */
        EVP_MD_CTX *ctx = EVP_MD_CTX_new();
        EVP_PKEY_CTX *pctx = NULL;
        jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
        ok = EVP_DigestVerifyInit(ctx, &pctx, EVP_get_digestbyname(h->md), NULL, pkey) > 0
             && EVP_PKEY_CTX_set1_id(pctx, "1234567812345678", 16) > 0
             && EVP_DigestVerify(ctx, signature, sigLen, (unsigned char *) data, inLen) == 1;
        (*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
        EVP_MD_CTX_free(ctx);
    } else {
        EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(pkey, NULL);
        ok = (diLen = digest_info(h, env, in, inLen, di)) > 0 && EVP_PKEY_verify_init(ctx) > 0
             && EVP_PKEY_verify(ctx, signature, sigLen, di, diLen) == 1;
        EVP_PKEY_CTX_free(ctx);
    }
    EVP_PKEY_free(pkey);
    (*env)->ReleaseByteArrayElements(env, sig, s, JNI_ABORT);
    return ok ? SAR_OK : SAR_HashNotEqualErr;
}
