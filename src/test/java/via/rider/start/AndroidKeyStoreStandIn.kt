// The host's stand-in for the device keystore: Robolectric has no "AndroidKeyStore", so the host supplies one
// that keeps secret keys in memory, by alias, for androidx.security.crypto (MasterKey) and Tink's Android keystore client.
package via.rider.start

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * A [Provider] named "AndroidKeyStore" with a KeyStore of that type and an AES KeyGenerator that takes
 * android.security.keystore.KeyGenParameterSpec. Keys live for the JVM's lifetime; the ciphers that use them are the JDK's.
 * Install it with [install] before the app first asks for a master key.
 */
class AndroidKeyStoreStandIn : Provider(NAME, "1.0", "host stand-in for the device keystore (in memory)") {
    init {
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    /** One entry: the key and when it was stored. */
    private class Entry(val key: SecretKey, val created: Date)

    /** The in-memory keystore; every instance sees the same keys, as every KeyStore.getInstance on a device does. */
    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {
            require(stream == null) { "$NAME is loaded with load(null)" }
        }

        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("$NAME cannot be written out")

        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.key

        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.SecretKeyEntry(it.key) }

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            require(key is SecretKey) { "$NAME stand-in holds secret keys only" }
            keys[alias] = Entry(key, Date())
        }

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("$NAME does not import protected key bytes")

        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("$NAME stand-in holds secret keys only")

        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.created?.let { Date(it.time) }
    }

    /**
     * KeyGenerator "AES" initialised with a KeyGenParameterSpec: makes a real AES key with the JDK's own generator and
     * stores it under the spec's keystore alias. The spec class comes from Robolectric's sandbox class loader, so its
     * alias and key size are read by reflection.
     */
    class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var keySize = DEFAULT_AES_BITS
        private var random: SecureRandom? = null

        override fun engineInit(random: SecureRandom?) =
            throw IllegalStateException("$NAME KeyGenerator needs a KeyGenParameterSpec")

        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw IllegalStateException("$NAME KeyGenerator needs a KeyGenParameterSpec")

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            requireNotNull(params) { "$NAME KeyGenerator needs a KeyGenParameterSpec" }
            if (params.javaClass.name != SPEC_CLASS) {
                throw java.security.InvalidAlgorithmParameterException("expected $SPEC_CLASS, got ${params.javaClass.name}")
            }
            val specAlias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String?
            if (specAlias.isNullOrEmpty()) throw java.security.InvalidAlgorithmParameterException("spec has no keystore alias")
            val size = params.javaClass.getMethod("getKeySize").invoke(params) as Int
            val bits = if (size < 0) DEFAULT_AES_BITS else size
            if (bits != 128 && bits != 192 && bits != 256) {
                throw java.security.InvalidAlgorithmParameterException("unsupported AES key size $bits")
            }
            alias = specAlias
            keySize = bits
            this.random = random
        }

        override fun engineGenerateKey(): SecretKey {
            val target = alias ?: throw IllegalStateException("$NAME KeyGenerator not initialised")
            val generator = jdkAesGenerator()
            random?.let { generator.init(keySize, it) } ?: generator.init(keySize)
            val key = generator.generateKey()
            keys[target] = Entry(key, Date())
            return key
        }

        /** AES KeyGenerator from any installed provider but this one. */
        private fun jdkAesGenerator(): KeyGenerator {
            val provider = Security.getProviders("KeyGenerator.AES")?.firstOrNull { it.name != NAME }
                ?: throw java.security.NoSuchAlgorithmException("no AES KeyGenerator besides $NAME")
            return KeyGenerator.getInstance("AES", provider)
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private const val SPEC_CLASS = "android.security.keystore.KeyGenParameterSpec"
        private const val DEFAULT_AES_BITS = 128
        private val keys = ConcurrentHashMap<String, Entry>()

        /** Adds the provider once; later calls, or a provider of that name already present, leave things as they are. */
        @JvmStatic
        @Synchronized
        fun install() {
            if (Security.getProvider(NAME) == null) Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}
