#!/bin/sh
# Build step: unpacks the AARs that Maven copied (their classes go on the class paths) and makes
# R.java and the packaged resources (for Robolectric) with Debian's aapt.
set -e
T=$1
cd "$(dirname "$0")"
res="" pkgs="com.calribex.bluetoothcontrol:com.androidkun"
for scope in main test; do
	[ $scope = main ] && out=$T/classes || out=$T/test-classes
	mkdir -p "$out"
	for aar in "$T"/aar/$scope/*.aar; do
		[ -f "$aar" ] || continue
		dir=$T/aar/x/$(basename "$aar" .aar)
		mkdir -p "$dir"
		[ -f "$dir/AndroidManifest.xml" ] || unzip -qo "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
		if [ $scope = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
			res="$res -S $dir/res"
			pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
		fi
	done
done
mkdir -p "$T/generated-sources/r" "$T/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res -A src/main/assets \
	-J "$T/generated-sources/r" -F "$T/aapt/resources.ap_" --extra-packages "$pkgs"
