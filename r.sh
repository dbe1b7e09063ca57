set -e
mkdir -p target/r target/aar;cd target
for a in $(echo $1|tr : ' ');do
d=aar/${a##*/};unzip -qo $a -d $d
unzip -qo $d/classes.jar -d classes
[ -d $d/res ]&&S="$S -S $d/res"
[ -s $d/R.txt ]&&P=$P:$(sed -n 's/.*package="\([^"]*\).*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id /<item type="id" /' aar/*/res/values*/*.xml
aapt p -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk --extra-packages ${P#:}
javac -d classes $(find r -name '*.java')
