#!/usr/bin/env python3
"""Compile rounds: build (no kapt), put every file that fails onto build/excluded-sources.txt (first-commit files
sorted at the top, new files under '# new, waiting on other parts'), repeat until the build compiles.
Usage: python3 build/rounds.py [worktree] [--candidates FILE | --all] [--no-new]
--candidates FILE: first take the listed paths (relative to src/main/java) off the list; --all: take every path off.
--no-new: stop instead of listing new files that fail."""
import re, subprocess, sys, os
args = sys.argv[1:]
wt = os.path.abspath(args[0] if args and not args[0].startswith('--') else '.')
ex = os.path.join(wt, 'build/excluded-sources.txt')
WAIT = '# new, waiting on other parts'
first = subprocess.run(['git', '-C', wt, 'ls-tree', '-r', '--name-only', '0a53b64', 'src/main/java'], capture_output=True, text=True).stdout.split()
first = {f[len('src/main/java/'):] for f in first}
def read():
    return {l.strip() for l in open(ex) if l.strip() and not l.startswith('#')} if os.path.exists(ex) else set()
def write(s):
    a = sorted(p for p in s if p in first or '*' in p); b = sorted(p for p in s if p not in first and '*' not in p)
    open(ex, 'w').write(''.join(p + '\n' for p in a) + (WAIT + '\n' + ''.join(p + '\n' for p in b) if b else ''))
cur = read()
if '--all' in args:
    cur = set()
elif '--candidates' in args:
    cur -= set(open(args[args.index('--candidates') + 1]).read().split())
write(cur)
if '--all' in args and os.path.exists(os.path.join(wt, 'target/excluded-reasons.tsv')): os.remove(os.path.join(wt, 'target/excluded-reasons.tsv'))
rnd = 0
while True:
    rnd += 1
    import shutil  # classes of files that became excluded must not linger (kotlinc/javac keep old outputs)
    shutil.rmtree(os.path.join(wt, 'target/classes'), ignore_errors=True)
    r = subprocess.run(['mvn', '-o', '-q', '-B', 'compile', '-Dkapt.phase=none'], cwd=wt, capture_output=True, text=True,
                       env=dict(os.environ, MAVEN_OPTS=os.environ.get('MAVEN_OPTS', '-Xmx4g')))
    out = r.stdout + r.stderr
    os.makedirs(os.path.join(wt, 'target'), exist_ok=True)
    open(os.path.join(wt, 'target/rounds-last.log'), 'w').write(out)
    if r.returncode == 0:
        print(f'round {rnd}: compiles'); break
    bad = set(m.group(1) for m in re.finditer(r'(?:file://)?' + re.escape(wt) + r'/target/buildsrc/([^\s:\[]+\.(?:kt|java))', out))
    bad |= set(m.group(1) for m in re.finditer(r'File being compiled: (?:file://)?' + re.escape(wt) + r'/target/buildsrc/(\S+)', out))
    newbad = sorted(b for b in bad if b not in first)
    firstbad = sorted(b for b in bad if b in first)
    print(f'round {rnd}: {len(firstbad)} first-commit files fail, {len(newbad)} new files fail', flush=True)
    if newbad: print('  new files failing:', *newbad, sep='\n    ', flush=True)
    if not bad:
        print('build fails with no file named; see target/rounds-last.log'); print(out[-3000:]); sys.exit(1)
    if newbad and '--no-new' in args: sys.exit(1)
    reasons = {}
    for m in re.finditer(r'(?:file://)?' + re.escape(wt) + r'/target/buildsrc/([^\s:\[]+\.(?:kt|java))[:\[\]0-9,]*\s*(?:error:)?\s*(.*)', out):
        reasons.setdefault(m.group(1), m.group(2).strip()[:160])
    with open(os.path.join(wt, 'target/excluded-reasons.tsv'), 'a') as fh:
        for b in firstbad + newbad: fh.write(f'{b}\t{reasons.get(b, "")}\n')
    cur = read() | set(firstbad) | set(newbad)
    write(cur)
