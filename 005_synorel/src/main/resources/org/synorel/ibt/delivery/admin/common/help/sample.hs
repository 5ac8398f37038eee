<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- The help set the test center admin station opens (LaunchHelp): one map, a table of contents. -->
<helpset version="2.0">
  <title>iBT Test Center Administration Help</title>
  <maps>
    <homeID>top</homeID>
    <mapref location="Map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>TOC.xml</data>
  </view>
</helpset>
