<?xml version="1.0" encoding="UTF-8"?>
<!--
	Limpia el anexo obtenido de Excel: quita los elementos vacíos, recorta los textos y pone los
	elementos de cada compra en el orden del esquema.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>
	<xsl:strip-space elements="*"/>

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="*[normalize-space(.) = '']"/>

	<xsl:template match="text()">
		<xsl:value-of select="normalize-space(.)"/>
	</xsl:template>

	<xsl:template match="compra">
		<xsl:copy>
			<xsl:apply-templates select="tipoIdProveedor"/>
			<xsl:apply-templates select="idProveedor"/>
			<xsl:apply-templates select="tipoProveedor"/>
			<xsl:apply-templates select="parteRelacionada"/>
			<xsl:apply-templates select="tipoComprobante"/>
			<xsl:apply-templates select="establecimiento"/>
			<xsl:apply-templates select="puntoEmision"/>
			<xsl:apply-templates select="secuencial"/>
			<xsl:apply-templates select="numAutorizacion"/>
			<xsl:apply-templates select="fechaEmision"/>
			<xsl:apply-templates select="baseIvaCero"/>
			<xsl:apply-templates select="baseIvaNoCero"/>
			<xsl:apply-templates select="montoIva"/>
			<xsl:apply-templates select="baseNoIva"/>
			<xsl:apply-templates select="montoIce"/>
			<xsl:apply-templates select="retencionIvaBienes"/>
			<xsl:apply-templates select="retencionIvaServicios"/>
			<xsl:apply-templates select="retencionIvaCien"/>
			<xsl:apply-templates select="pagoExterior"/>
			<xsl:apply-templates select="formasPago"/>
		</xsl:copy>
	</xsl:template>

</xsl:stylesheet>
