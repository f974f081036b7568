// AAR-aware dependency resolution for a plain Maven build (run by gmavenplus-plugin:execute, phase initialize).
//
// Why: Gradle-published Android POMs (androidx, material, compose) cannot be resolved by Maven itself:
//  * AAR dependencies are often declared without <type>aar</type> (Maven then looks for a missing .jar),
//  * "version alignment" constraints are published as hard ranges like [2.6.1] that make Maven fail with
//    "Could not resolve version conflict",
//  * Maven never puts an .aar on a class path.
// What: every *direct* dependency declared with <type>aar</type> (declared with a *:* exclusion so that Maven's own
// resolution stays trivial) is a root. This script walks the POM graph of the roots itself, Gradle style:
//  * the type declared on an edge is ignored, the packaging of the target POM decides .aar vs .jar,
//  * highest requested version wins (ranges count as their lower bound), entries of the project's
//    <dependencyManagement> (incl. imported BOMs) are forced,
//  * a POM's own <dependencyManagement> (= Gradle dependency constraints) raises modules that are in the graph,
//  * Maven scope rules: compile->compile stays compile, anything through runtime is runtime, test roots give test,
//    optional/test/provided edges are skipped, <exclusions> are honoured along the path.
// Every AAR reached (and every .aar Maven resolved itself, e.g. androidx.test:monitor from Robolectric) is unpacked
// to target/aar/<g>/<a>; its classes.jar and libs/*.jar are added to the project's resolved artifacts with the
// right scope, so kotlin-maven-plugin, maven-compiler-plugin and surefire see them like normal jars.
// Outputs for the aapt step: target/aar/aapt-res-dirs.txt (res dirs, dependents first), aapt-packages.txt,
// aapt-rtxt.txt (package -> R.txt); report: target/aar/resolved.txt.
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import java.util.zip.ZipFile

def t0 = System.currentTimeMillis()
RepositorySystem rs = session.container.lookup(RepositorySystem)
def handlerMgr = session.container.lookup(ArtifactHandlerManager)
def rss = session.repositorySession
def repos = project.remoteProjectRepositories
File outDir = new File(project.build.directory, 'aar')
outDir.mkdirs()

def ver = { String v -> new ComparableVersion(v) }
// "[1.7.6]" / "[2.4.1,2.4.1]" / "[1.0,2.0)" -> lower bound; "(,1.0]" -> upper bound
def lowerBound = { String v ->
    if (v == null) return null
    if (!(v.startsWith('[') || v.startsWith('('))) return v
    def parts = v.replaceAll(/[\[\]()]/, '').split(',', -1)*.trim()
    return parts[0] ?: parts[1]
}
def rank = [compile: 0, runtime: 1, test: 2]
def mavenRank = { String scope -> scope in ['compile', 'provided', 'system'] ? 0 : (scope == 'runtime' ? 1 : 2) }
def combine = { String parent, String edge -> parent == 'test' ? 'test' : ((parent == 'compile' && (edge ?: 'compile') == 'compile') ? 'compile' : 'runtime') }

// ---- inputs -------------------------------------------------------------------------------------------------
def forced = [:]    // g:a -> version from <dependencyManagement> (type ignored, so BOM entries apply to AARs too)
project.dependencyManagement?.dependencies?.each { forced["${it.groupId}:${it.artifactId}".toString()] = it.version }
// roots: the lines of build/android-deps.txt ("g:a:v"; "!g:a:v" also forces the version, "-g:a" drops a module)
def roots = [], dropped = [] as Set
new File(project.basedir, 'build/android-deps.txt').readLines()*.trim().findAll { it && !it.startsWith('#') }.each { l ->
    if (l.startsWith('-')) { dropped << l.substring(1); return }
    def force = l.startsWith('!'); def (g, a, v) = (force ? l.substring(1) : l).split(':')
    if (force) forced["$g:$a".toString()] = v else roots << [groupId: g, artifactId: a, version: v, scope: 'compile']
}
def mavenArtifacts = [:]  // what Maven itself resolved (non-aar): g:a -> Artifact
project.artifacts.each { if (it.type != 'aar') mavenArtifacts["${it.groupId}:${it.artifactId}".toString()] = it }

def descCache = [:]
def descriptor = { String ga, String v ->
    def key = "$ga:$v".toString()
    if (!descCache.containsKey(key)) {
        def (g, a) = ga.split(':')
        def req = new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null)
        descCache[key] = rs.readArtifactDescriptor(rss, req)
    }
    descCache[key]
}

// ---- Gradle-like resolution to a fixpoint ----------------------------------------------------------------------
def sel = [:]          // g:a -> selected version
def requestedBy = [:]  // g:a -> list of "requester -> version" (diagnostics)
roots.each { sel["${it.groupId}:${it.artifactId}".toString()] = forced["${it.groupId}:${it.artifactId}".toString()] ?: it.version }
Map scopeOf = null
List order = null
def warnings = new LinkedHashSet()
int rounds = 0
boolean changed = true
while (changed) {
    changed = false; rounds++
    scopeOf = [:]; order = []
    def constraints = [:]
    def queue = new ArrayDeque()
    roots.each { queue.add([ "${it.groupId}:${it.artifactId}".toString(), it.scope == 'test' ? 'test' : 'compile', [] ]) }
    while (!queue.isEmpty()) {
        def (ga, sc, excl) = queue.poll()
        def prev = scopeOf[ga]
        if (prev != null && rank[prev] <= rank[sc]) continue
        if (prev == null) order << ga
        scopeOf[ga] = sc
        if (mavenArtifacts.containsKey(ga)) continue      // Maven already has it (e.g. kotlin-stdlib): its graph is Maven's
        def res = descriptor(ga, sel[ga])
        // Gradle publishes dependency constraints (e.g. androidx "same version" groups) as the POM's
        // <dependencyManagement>: they raise the version of a module that is in the graph anyway
        res.managedDependencies.each { md ->
            def mga = "${md.artifact.groupId}:${md.artifact.artifactId}".toString()
            def mv = lowerBound(md.artifact.version)
            if (mv && (constraints[mga] == null || ver(mv) > ver(constraints[mga]))) constraints[mga] = mv
        }
        res.dependencies.each { d ->
            if (d.optional || d.scope in ['test', 'provided', 'system']) return
            def dga = "${d.artifact.groupId}:${d.artifact.artifactId}".toString()
            if (excl.any { e -> (e.groupId == '*' || e.groupId == d.artifact.groupId) && (e.artifactId == '*' || e.artifactId == d.artifact.artifactId) }) return
            if (dropped.contains(dga)) return
            def req = lowerBound(d.artifact.version)
            (requestedBy[dga] = requestedBy[dga] ?: []) << "$ga:${sel[ga]} -> $req".toString()
            def m = mavenArtifacts[dga]
            if (m != null) {
                if (ver(req) > ver(m.version)) warnings << "$dga: Maven resolved ${m.version} but $ga wants $req (declare it directly to upgrade)".toString()
            } else if (forced[dga]) {
                sel[dga] = forced[dga]
            } else if (sel[dga] == null || ver(req) > ver(sel[dga])) {
                if (sel[dga] != null && scopeOf.containsKey(dga)) changed = true
                sel[dga] = req
            }
            queue.add([dga, combine(sc, d.scope), excl + d.exclusions])
        }
    }
    constraints.each { cga, cv ->
        if (scopeOf.containsKey(cga) && !forced[cga] && !mavenArtifacts.containsKey(cga) && ver(cv) > ver(sel[cga])) {
            (requestedBy[cga] = requestedBy[cga] ?: []) << "constraint -> $cv".toString()
            sel[cga] = cv; changed = true
        }
    }
}

// ---- download + unpack ---------------------------------------------------------------------------------------
def resolveFile = { String g, String a, String ext, String v ->
    rs.resolveArtifact(rss, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
}
def packagingOf = { File pom -> (pom.getText('UTF-8') =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/).with { it.find() ? it.group(1) : 'jar' } }
def jarHandler = handlerMgr.getArtifactHandler('jar')
def added = new LinkedHashSet()
def missing = []
def aarDirs = []   // [ga, dir] in graph order (dependents first)
def unpack = { File aar, File dir ->
    if (new File(dir, '.unpacked').exists() && new File(dir, '.unpacked').text == aar.name && new File(dir, '.unpacked').lastModified() >= aar.lastModified()) return
    dir.deleteDir(); dir.mkdirs()
    new ZipFile(aar).withCloseable { z ->
        z.entries().each { e ->
            if (e.directory) return
            def n = e.name
            if (!(n == 'classes.jar' || n == 'AndroidManifest.xml' || n == 'R.txt' || n.startsWith('libs/') || n.startsWith('res/') || n.startsWith('assets/'))) return
            def f = new File(dir, n); f.parentFile.mkdirs()
            z.getInputStream(e).withCloseable { i -> f.withOutputStream { o -> o << i } }
        }
    }
    new File(dir, '.unpacked').text = aar.name
}
def addJar = { String g, String a, String v, String scope, String classifier, File f ->
    def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', classifier, jarHandler)
    art.file = f; art.resolved = true
    added << art
}
def handleAar = { String g, String a, String v, String scope, File aar ->
    File dir = new File(outDir, "$g/$a")
    unpack(aar, dir)
    aarDirs << ["$g:$a".toString(), dir]
    def cj = new File(dir, 'classes.jar')
    if (cj.exists()) addJar(g, a, v, scope, null, cj)
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { addJar(g, a, v, scope, 'libs-' + it.name - '.jar', it) }
}

order.each { ga ->
    if (mavenArtifacts.containsKey(ga)) {          // keep Maven's artifact, but widen its scope if the AAR graph needs it at compile time
        def m = mavenArtifacts[ga]; def sc = scopeOf[ga]
        if (rank[sc] < mavenRank(m.scope)) { log.info("android-deps: widening scope of $ga from ${m.scope} to $sc"); m.scope = sc }
        return
    }
    def (g, a) = ga.split(':'); def v = sel[ga]; def sc = scopeOf[ga]
    try {
        def pom = resolveFile(g, a, 'pom', v)
        def pk = packagingOf(pom)
        if (pk == 'pom') return
        if (pk == 'aar') handleAar(g, a, v, sc, resolveFile(g, a, 'aar', v))
        else addJar(g, a, v, sc, null, resolveFile(g, a, 'jar', v))
    } catch (Exception e) {
        missing << "$ga:$v (requested by ${requestedBy[ga] ?: 'root'})".toString()
    }
}
// .aar files Maven resolved itself (the roots, or e.g. androidx.test:monitor from robolectric)
project.artifacts.findAll { it.type == 'aar' && it.file != null }.each { art ->
    def ga = "${art.groupId}:${art.artifactId}".toString()
    if (aarDirs.any { it[0] == ga }) return
    handleAar(art.groupId, art.artifactId, art.version, art.scope ?: 'compile', art.file)
}

if (!missing.isEmpty()) {
    throw new IllegalStateException("android-deps: could not resolve:\n  " + missing.join('\n  '))
}
warnings.each { log.warn('android-deps: ' + it) }

// ---- hand the result to Maven -------------------------------------------------------------------------------
def all = new LinkedHashSet(project.artifacts)
all.addAll(added)
project.setResolvedArtifacts(all)

// ---- files for aapt / reports --------------------------------------------------------------------------------
def resDirs = []; def pkgs = new LinkedHashSet(); def rtxts = []
aarDirs.each { ga, dir ->
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res.absolutePath
    def rtxt = new File(dir, 'R.txt')
    def mf = new File(dir, 'AndroidManifest.xml')
    if (mf.exists() && rtxt.exists() && rtxt.length() > 0) {
        def m = (mf.getText('UTF-8') =~ /package\s*=\s*"([^"]+)"/)
        if (m.find()) { pkgs << m.group(1); rtxts << m.group(1) + '\t' + rtxt.absolutePath }
    }
}
new File(outDir, 'aapt-res-dirs.txt').text = resDirs.join('\n') + '\n'
new File(outDir, 'aapt-rtxt.txt').text = rtxts.join('\n') + '\n'
new File(outDir, 'aapt-packages.txt').text = pkgs.join('\n') + '\n'
new File(outDir, 'resolved.txt').text = order.collect { ga ->
    mavenArtifacts.containsKey(ga) ? "$ga:${mavenArtifacts[ga].version} [${scopeOf[ga]}] (from Maven)" : "$ga:${sel[ga]} [${scopeOf[ga]}]"
}.join('\n') + '\n'
log.info("android-deps: ${order.size()} modules in $rounds rounds, ${aarDirs.size()} AARs, ${added.size()} jars added, ${pkgs.size()} R packages, ${System.currentTimeMillis() - t0} ms")
