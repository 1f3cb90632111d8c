<?xml version="1.0" encoding="UTF-8"?>
<!--
	Convierte un anexo en el formato de 2012 al formato actual: copia todo y agrega el pago local
	a cada compra, RECAP y beneficiario que no lo tenga, y la forma de pago 01 a cada compra sin
	formas de pago que no sea nota de crédito, nota de débito ni reembolso.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>
	<xsl:strip-space elements="*"/>

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template name="pagoLocal">
		<pagoExterior>
			<tipoPago>01</tipoPago>
		</pagoExterior>
	</xsl:template>

	<xsl:template match="compra">
		<xsl:copy>
			<xsl:apply-templates select="*[not(self::pagoExterior or self::formasPago or self::retenciones or self::comprobanteRetencion)]"/>
			<xsl:apply-templates select="pagoExterior"/>
			<xsl:if test="not(pagoExterior)">
				<xsl:call-template name="pagoLocal"/>
			</xsl:if>
			<xsl:apply-templates select="formasPago"/>
			<xsl:if test="not(formasPago) and not(tipoComprobante = '04' or tipoComprobante = '05' or tipoComprobante = '41')">
				<formasPago>
					<formaPago>01</formaPago>
				</formasPago>
			</xsl:if>
			<xsl:apply-templates select="retenciones|comprobanteRetencion"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="recap">
		<xsl:copy>
			<xsl:apply-templates select="*[not(self::pagoExterior or self::retenciones or self::comprobanteRetencion)]"/>
			<xsl:apply-templates select="pagoExterior"/>
			<xsl:if test="not(pagoExterior)">
				<xsl:call-template name="pagoLocal"/>
			</xsl:if>
			<xsl:apply-templates select="retenciones|comprobanteRetencion"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="beneficiario">
		<xsl:copy>
			<xsl:apply-templates select="*"/>
			<xsl:if test="not(pagoExterior)">
				<xsl:call-template name="pagoLocal"/>
			</xsl:if>
		</xsl:copy>
	</xsl:template>

</xsl:stylesheet>
