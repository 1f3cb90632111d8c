<?xml version="1.0" encoding="UTF-8"?>
<!-- Convierte un anexo en el formato de 2007 (raíz anexo) al formato de 2012 (raíz iva). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>
	<xsl:strip-space elements="*"/>

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="/anexo">
		<iva>
			<identificacion><xsl:value-of select="informante/ruc"/></identificacion>
			<razonSocial><xsl:value-of select="informante/razonSocial"/></razonSocial>
			<anio><xsl:value-of select="informante/anio"/></anio>
			<mes><xsl:value-of select="informante/mes"/></mes>
			<xsl:apply-templates select="compras|ventas|anulados"/>
		</iva>
	</xsl:template>

</xsl:stylesheet>
