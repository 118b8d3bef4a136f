# Runs in target/. Unpacks the AARs Maven copied to aar/<scope>/, puts their classes on the
# class path (compile -> classes/, test -> test-classes/), then runs aapt over app + library res.
set -e
mkdir -p classes test-classes generated-sources/r
for f in aar/*/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  case $f in aar/test/*) out=test-classes ;; *) out=classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d $out; fi; done
done
# Copy of the app's res for aapt v1: it has no "navigation" type (serve it as xml), and it
# rejects forward references to ids not yet declared (make every @id/ an @+id/).
rm -rf res && cp -r ../src/main/res res
if [ -d res/navigation ]; then mkdir -p res/xml && mv res/navigation/* res/xml/ && rmdir res/navigation; fi
find res -name '*.xml' -exec sed -i -e 's#@navigation/#@xml/#g' -e 's#"@id/#"@+id/#g' {} +
# R classes for every library that has resources (non-empty R.txt), except androidx.cardview,
# whose R.java is checked in under src/main/java
PKGS=$(for d in aar/compile/*; do [ -s $d/R.txt ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done \
  | grep -vx androidx.cardview | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S res \
  $(for d in aar/compile/*/res; do [ -d "$d" ] && printf ' -S %s' "$d"; done) \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r --extra-packages "$PKGS" -F app.ap_
