// Resource step (gmavenplus-plugin:execute, phase generate-sources).
// Runs Debian's aapt (v1, API 29 toolchain, -I API-29 framework-res.apk) over src/main/res + the res/ of every AAR
// found by android-deps.groovy, generates R.java for the app package and for every library package that has
// resources (--extra-packages), packs a resource APK and writes com/android/tools/test_config.properties so that
// Robolectric (binary resources mode) loads that APK.
//
// AARs are built by AGP with aapt2 against newer SDKs, so their res/ first goes through a "compat" pass
// (copied to target/aapt/res/<group>/<artifact>):
//  * <macro name="m">v</macro> (aapt2 only, material): removed; @macro/m references replaced by v
//  * <id name="x"/> shorthand (aapt2 only): rewritten to <item type="id" name="x"/>
//  * <dimen name="x">30%</dimen> (fraction in a dimen, aapt2 only): rewritten to <item type="dimen" format="fraction">
//  * duplicate <attr> inside one <declare-styleable> (aapt2 tolerates it, e.g. constraintlayout): de-duplicated
//  * @id/x references to ids that aapt1 has not seen yet: every referenced id is declared in values/zz_aapt1_ids.xml
//  * framework resources newer than the API-29 framework-res (computed: public names in android-all's android.R
//    minus names in framework-res.apk), e.g. android:lStar (API 31), @android:color/system_accent1_600 (API 31):
//      - <attr name="android:X"/> inside <declare-styleable>: removed for aapt, then re-inserted into the generated
//        R.java (real id from android-all, array kept sorted, indices recomputed) so library code that reads
//        R.styleable.S_android_X (e.g. androidx.core ColorStateListInflaterCompat -> ColorStateListItem_android_lStar)
//        still links and works on the API-35 Robolectric runtime
//      - <item name="android:X"> in a style: removed
//      - any other file that still references one: dropped
//  * resource dirs qualified -vNN with NN > ${android.framework.api} (29): dropped (values-v31, values-v34, color-v31 of
//    material reference API 31+ framework colors and each other); the unqualified fallbacks stay
def base = project.basedir
def target = new File(project.build.directory)
def props = project.properties
def aapt = props['android.aapt'] ?: 'aapt'
def frameworkRes = props['android.framework.res']
def fwApi = (props['android.framework.api'] ?: '29') as int
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def assets = new File(base, 'src/main/assets')
def aarDir = new File(target, 'aar')
def genDir = new File(target, 'generated-sources/r')
def outDir = new File(target, 'aapt')
def apk = new File(outDir, 'resources.ap_')
def t0 = System.currentTimeMillis()

def libRes = new File(aarDir, 'aapt-res-dirs.txt').readLines().findAll { it.trim() }
def appPkg = (manifest.getText('UTF-8') =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }
genDir.deleteDir(); genDir.mkdirs(); outDir.mkdirs()

def run = { List<String> cmd ->
    def p = new ProcessBuilder(cmd as String[]).redirectErrorStream(true).start()
    def out = p.inputStream.getText('UTF-8')
    [p.waitFor(), out]
}

// ---- framework resources known to aapt (API 29) vs. known to the runtime (android-all) -----------------------------
def (dumpRc, dump) = run([aapt, 'dump', 'resources', frameworkRes])
if (dumpRc != 0) throw new IllegalStateException("aapt dump of $frameworkRes failed:\n$dump")
def fwNames = new HashSet()
(dump =~ /spec resource 0x[0-9a-f]{8} android:([a-z]+)\/(\S+):/).each { m -> fwNames << (m[1] + '/' + m[2].replace('.', '_')) }
def androidAll = project.artifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }?.file
if (androidAll == null) throw new IllegalStateException('org.robolectric:android-all must be a (provided) dependency')
def sdkIds = [:]   // "attr/lStar" -> 0x01010647, public resources of the runtime SDK
new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null).withCloseable { cl ->
    ['attr', 'id', 'style', 'string', 'dimen', 'color', 'array', 'drawable', 'integer', 'bool'].each { t ->
        try {
            Class.forName('android.R$' + t, false, cl).declaredFields.each { f ->
                if (java.lang.reflect.Modifier.isStatic(f.modifiers) && f.type == int) { f.accessible = true; sdkIds["$t/${f.name}".toString()] = f.getInt(null) }
            }
        } catch (ClassNotFoundException ignored) {}
    }
}
def unknown = sdkIds.keySet().findAll { !fwNames.contains(it) } as Set
def isUnknownAttr = { String n -> unknown.contains('attr/' + n) }

// ---- compat pass -----------------------------------------------------------------------------------------------
def compatRoot = new File(outDir, 'res'); compatRoot.deleteDir()
def macros = [:]
libRes.each { d -> new File(d).eachFileRecurse { f ->
    if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values'))
        (f.getText('UTF-8') =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
} }
def expand
expand = { String text, int depth ->
    if (depth > 10 || !text.contains('@macro/')) return text
    expand(text.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros.containsKey(n) ? macros[n] : all }, depth + 1)
}
def unknownRefs = { String t ->
    def refs = [] as Set
    (t =~ /android:([A-Za-z0-9_]+)\s*=/).each { m -> if (isUnknownAttr(m[1])) refs << 'attr/' + m[1] }
    (t =~ /name="android:([A-Za-z0-9_]+)"/).each { m -> if (isUnknownAttr(m[1])) refs << 'attr/' + m[1] }
    (t =~ /\?android:(?:attr\/)?([A-Za-z0-9_]+)/).each { m -> if (isUnknownAttr(m[1])) refs << 'attr/' + m[1] }
    (t =~ /@\*?android:([a-z]+)\/([A-Za-z0-9_.]+)/).each { m -> def k = m[1] + '/' + m[2].replace('.', '_'); if (unknown.contains(k)) refs << k }
    refs
}
def styleablePatches = [:]   // styleable name -> set of framework attr names removed
def dropped = []
def compat = { File src, File dst ->
    def ids = new TreeSet()
    src.eachFileRecurse { f ->
        if (f.isDirectory()) return
        def rel = src.toPath().relativize(f.toPath()).toString()
        def api = (f.parentFile.name =~ /-v(\d+)(-|$)/).with { it.find() ? (it.group(1) as int) : 0 }
        if (api > fwApi) { dropped << "$rel [qualifier newer than API $fwApi]".toString(); return }
        def out = new File(dst, rel)
        if (!f.name.endsWith('.xml')) { out.parentFile.mkdirs(); java.nio.file.Files.copy(f.toPath(), out.toPath()); return }
        def t = expand(f.getText('UTF-8'), 0)
        if (f.parentFile.name.startsWith('values')) {
            t = t.replaceAll(/(?s)<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            // <dimen>30%</dimen> (aapt2 accepts fractions in dimen): "Fraction types not allowed" in aapt1
            t = t.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
            // <dimen>4</dimen> (unitless, aapt2 only): "Integer types not allowed" in aapt1
            t = t.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+)\s*<\/dimen>/, '<item name="$1" type="dimen" format="float">$2</item>')
            t = t.replaceAll(/(?s)(<declare-styleable\s+name="([^"]+)"\s*>)(.*?)(<\/declare-styleable>)/) { all, open, sName, body, close ->
                def seen = [] as Set
                def b = body.replaceAll(/(?s)\s*<attr\b([^>]*?)\bname="([^"]+)"([^>]*?)(\/>|>.*?<\/attr>)/) { a0, pre, aName, post, rest ->
                    if (aName.startsWith('android:')) {
                        if (isUnknownAttr(aName.substring(8))) { (styleablePatches[sName] = styleablePatches[sName] ?: [] as Set) << aName.substring(8); return '' }
                        // framework attr: reference only (aapt1 rejects format= on android: attrs: "already been defined")
                        return seen.add(aName) ? "\n        <attr name=\"${aName}\"/>" : ''
                    }
                    seen.add(aName) ? a0 : ''
                }
                open + b + close
            }
            t = t.replaceAll(/(?s)\s*<item\s+name="android:([A-Za-z0-9_]+)"\s*>.*?<\/item>/) { all, n -> isUnknownAttr(n) ? '' : all }
        }
        def refs = unknownRefs(t)
        if (refs) { dropped << "$rel ${refs.take(3)}${refs.size() > 3 ? '...' : ''}".toString(); return }
        (t =~ /@id\/([A-Za-z0-9_.]+)/).each { m -> ids << m[1] }
        out.parentFile.mkdirs(); out.setText(t, 'UTF-8')
    }
    if (ids) {
        def f = new File(dst, 'values/zz_aapt1_ids.xml'); f.parentFile.mkdirs()
        f.text = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ids.collect { "    <item type=\"id\" name=\"$it\"/>" }.join('\n') + '\n</resources>\n'
    }
}
def resDirs = []
if (appRes.isDirectory()) { def d = new File(compatRoot, '_app'); compat(appRes, d); resDirs << d.path }
libRes.each { d ->
    def src = new File(d)
    def dst = new File(compatRoot, src.parentFile.parentFile.name + '/' + src.parentFile.name)
    compat(src, dst); resDirs << dst.path
}
new File(outDir, 'compat-dropped-files.txt').text = dropped.join('\n') + '\n'

// ---- aapt package --------------------------------------------------------------------------------------------
def tCompat = System.currentTimeMillis()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', props['android.minSdk'], '--target-sdk-version', props['android.targetSdk'],
           '-M', manifest.path, '-I', frameworkRes]
resDirs.each { cmd += ['-S', it] }
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-J', genDir.path, '-F', apk.path]
new File(outDir, 'aapt-command.txt').text = cmd.join(' ') + '\n'
def (rc, output) = run(cmd)
new File(outDir, 'aapt-output.txt').text = output
if (rc != 0) {
    log.error(output.readLines().findAll { it.contains('error') }.take(40).join('\n'))
    throw new IllegalStateException("aapt failed (exit $rc), full output in ${outDir}/aapt-output.txt, command in aapt-command.txt")
}

// ---- re-insert the newer framework attrs into the generated styleables -----------------------------------------
def tAapt = System.currentTimeMillis()
int patched = 0
def appR = new File(genDir, appPkg.replace('.', '/') + '/R.java')
// aapt1 writes a javadoc table per styleable; strip comments to cut compile time
def rText = appR.getText('UTF-8').replaceAll(/(?s)\/\*.*?\*\//, '').replaceAll(/\n\s*\n+/, '\n')
styleablePatches.each { sName, attrs ->
    def arr = (rText =~ /(?s)public static final int\[\] ${sName}\s*=\s*\{(.*?)\};/)
    if (!arr.find()) return
    def old = arr.group(1).split(',')*.trim().findAll { it }.collect { Long.decode(it).intValue() }
    def nu = (old + attrs.collect { sdkIds['attr/' + it] }).unique().sort()
    def adds = attrs.collect { "        public static final int ${sName}_android_${it} = ${nu.indexOf(sdkIds['attr/' + it])};" }.join('\n')
    // first re-number the existing index constants (not those of a longer styleable ${sName}_X), then insert the new array + the new constants
    def longer = (rText =~ /public static final int\[\] ${sName}_(\w+)\s*=/).collect { it[1] + '_' }
    rText = rText.replaceAll(/public static final int ${sName}_([A-Za-z0-9_]+)\s*=\s*(\d+);/) { all, n, idx ->
        longer.any { n.startsWith(it) } ? all : "public static final int ${sName}_${n} = ${nu.indexOf(old[idx as int])};"
    }
    rText = rText.replace(arr.group(0), "public static final int[] ${sName} = {\n            " + nu.collect { String.format('0x%08x', it) }.join(', ') + "\n        };\n" + adds)
    patched++
}
appR.setText(rText, 'UTF-8')

// ---- library R classes: one per AAR package, with exactly the symbols of the AAR's R.txt, values taken from the app R
// (what AGP does for non-namespaced libraries; aapt1's --extra-packages would copy ALL ~7000 symbols into every package)
def appSymbols = [:].withDefault { [] as Set }
def appArrays = [] as Set
def curType = null
rText.eachLine { line ->
    def c = (line =~ /public static final class (\w+) \{/)
    if (c.find()) { curType = c.group(1); return }
    def f = (line =~ /public static final int(\[\])? (\w+)\s*=/)
    if (f.find() && curType) { appSymbols[curType] << f.group(2); if (f.group(1)) appArrays << f.group(2) }
}
int libFields = 0, missingFields = 0
def pkgToRtxt = [:]
new File(aarDir, 'aapt-rtxt.txt').readLines().findAll { it.trim() }.each { l -> def (pkg, rtxt) = l.split('\t'); (pkgToRtxt[pkg] = pkgToRtxt[pkg] ?: []) << new File(rtxt) }
def missingList = []
def extraPkgs = (props['android.extraRPackages'] ?: '').split(',')*.trim().findAll { it } as Set
pkgToRtxt.each { pkg, rtxts ->
    if (extraPkgs.contains(pkg)) return   // written below with every symbol
    def byType = new TreeMap().withDefault { new TreeMap() }
    rtxts.each { rt -> rt.eachLine { line ->
        def m = (line =~ /^int(\[\])? (\w+) (\w+) /)
        if (!m.find()) return
        def type = m.group(2), name = m.group(3), isArr = m.group(1) != null
        if (appSymbols[type].contains(name)) { byType[type][name] = isArr; libFields++ }
        else { missingFields++; if (missingList.size() < 200) missingList << "${pkg}.R.${type}.${name}".toString() }
    } }
    def sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n    private R() {}\n")
    byType.each { type, fields ->
        sb << "    public static final class ${type} {\n        private ${type}() {}\n"
        fields.each { name, isArr -> sb << "        public static final int${isArr ? '[]' : ''} ${name} = ${appPkg}.R.${type}.${name};\n" }
        sb << "    }\n"
    }
    sb << "}\n"
    def f = new File(genDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.setText(sb.toString(), 'UTF-8')
}
new File(outDir, 'library-r-missing-symbols.txt').text = missingList.join('\n') + '\n'
// ---- the project's other R packages (android.extraRPackages): the same resources under another package name ----------
extraPkgs.each { pkg ->
    def sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n    private R() {}\n")
    appSymbols.each { type, names ->
        sb << "    public static final class ${type} {\n        private ${type}() {}\n"
        names.each { n -> sb << "        public static final int${type == 'styleable' && appArrays.contains(n) ? '[]' : ''} ${n} = ${appPkg}.R.${type}.${n};\n" }
        sb << "    }\n"
    }
    sb << "}\n"
    def f = new File(genDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.setText(sb.toString(), 'UTF-8')
}
project.addCompileSourceRoot(genDir.path)

// ---- Robolectric "build system API": com/android/tools/test_config.properties on the test class path ---------------
def cfgRoot = new File(target, 'generated-test-resources/robolectric')
def cfg = new File(cfgRoot, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${appPkg}
"""
def r = new org.apache.maven.model.Resource(); r.directory = cfgRoot.path
project.addTestResource(r)
log.info("aapt: ${resDirs.size()} res dirs, ${dropped.size()} library files dropped (newer than API ${fwApi}, see target/aapt/compat-dropped-files.txt), " +
         "${patched} styleables patched, ${pkgToRtxt.size()} library R classes (${libFields} symbols, ${missingFields} R.txt symbols absent), " +
         "compat ${tCompat - t0} ms, aapt ${tAapt - tCompat} ms, R ${System.currentTimeMillis() - tAapt} ms")
