#!/usr/bin/perl
# Build step (pom.xml): Debian's aapt is aapt 1 and links against the API 29 framework.
#   aar-res.pl DIR      rewrites the AARs' res/ under DIR into forms aapt 1 reads: macros inlined,
#                       <id> as <item type="id">, percent dimens as fractions, "@id/" as "@+id/",
#                       no format on android: attrs, no android:lStar (API 31) in styleables.
#   aar-res.pl --r DIR  gives each generated R the ColorStateListItem_android_lStar index that
#                       androidx.core reads, pointing at its own lStar attr (the only one these resources set).
use strict; use File::Find;
if ($ARGV[0] eq '--r') {
  find(sub {
    return unless $_ eq 'R.java';
    open my $fh, '<', $_ or die; local $/; my $s = <$fh>; close $fh;
    $s =~ s/(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)/$1\n            public static final int ColorStateListItem_android_lStar=$2;/
      or return;
    open my $w, '>', $_ or die; print $w $s; close $w;
  }, $ARGV[1]);
  exit 0;
}
my %macro;
find(sub {
  return unless /\.xml$/ && $File::Find::dir =~ /\/values$/;
  open my $fh, '<', $_ or die; local $/; my $s = <$fh>; close $fh;
  while ($s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $macro{$1} = $2; }
}, @ARGV);
find(sub {
  return unless /\.xml$/;
  open my $fh, '<', $_ or die; local $/; my $s = <$fh>; close $fh;
  my $o = $s;
  $s =~ s/<macro name="[^"]+">[^<]*<\/macro>\s*//g;
  $s =~ s/\@macro\/([\w.]+)/$macro{$1}/g;
  $s =~ s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  $s =~ s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
  $s =~ s/"\@id\//"\@+id\//g;
  $s =~ s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
  $s =~ s/\s*<attr name="android:lStar"\/>//g;
  if ($s ne $o) { open my $w, '>', $_ or die; print $w $s; close $w; }
}, @ARGV);
