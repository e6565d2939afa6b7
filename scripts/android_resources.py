#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, phase generate-sources), from the project root.

Puts the classes of every AAR that Maven copied to target/aars on the class paths, links the app's
resources and the AARs' with Debian's aapt (v1) into R.java files and target/resources.ap_, and
writes the config that Robolectric reads to find them.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

TARGET = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_classes(aar, dest):
    """Unzips the AAR's classes.jar and libs/*.jar into dest; returns the AAR's folder."""
    folder = os.path.join(TARGET, 'aar', os.path.basename(aar)[:-4])
    if not os.path.isdir(folder):
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
    for jar in [os.path.join(folder, 'classes.jar')] + glob.glob(os.path.join(folder, 'libs', '*.jar')):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(dest)
    return folder


def rewrite_for_aapt1(src, dest):
    """Copies an AAR's res/ into dest, rewriting what aapt v1 can't read."""
    shutil.rmtree(dest, ignore_errors=True)
    for sub in sorted(os.listdir(src)):
        version = re.search(r'-v(\d+)(-|$)', sub)
        if version and int(version.group(1)) >= 30:
            continue
        for name in os.listdir(os.path.join(src, sub)):
            path = os.path.join(src, sub, name)
            out = os.path.join(dest, sub, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not name.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            if sub.startswith('values'):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
                text = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                              r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(out, 'w', encoding='utf-8').write(text)


def main():
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    main_aars = sorted(glob.glob(os.path.join(TARGET, 'aars', 'main', '*.aar')))
    main_names = {os.path.basename(a) for a in main_aars}
    res_dirs, packages = [], []
    for aar in main_aars:
        folder = unpack_classes(aar, classes)
        manifest = open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(folder, 'res')):
            res_dirs.append(os.path.join(folder, 'res-aapt1'))
            rewrite_for_aapt1(os.path.join(folder, 'res'), res_dirs[-1])
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', 'test', '*.aar'))):
        if os.path.basename(aar) not in main_names:
            unpack_classes(aar, test_classes)

    generated = os.path.join(TARGET, 'generated-sources', 'aapt')
    os.makedirs(generated, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
    for res in res_dirs:
        command += ['-S', res]
    command += ['-I', FRAMEWORK, '--extra-packages', ':'.join(sorted(set(packages))),
                '-J', generated, '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
        out.write('android_resource_apk=%s\n' % os.path.abspath(os.path.join(TARGET, 'resources.ap_')))
        out.write('android_custom_package=app.velsalix\n')


if __name__ == '__main__':
    main()
