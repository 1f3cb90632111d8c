<?xml version="1.0" encoding="UTF-8"?>
<!--
	Convierte un libro "XML Spreadsheet 2003" en el anexo. Hojas: Informante, Compras, Ventas y
	Anulados; la primera fila de cada hoja tiene los nombres de los elementos y cada fila siguiente
	es un registro (en Informante, la única fila de datos da identificacion, razonSocial, anio y
	mes). En Compras, las columnas tipoPago y paisPago van dentro de pagoExterior y las columnas
	formaPago dentro de formasPago. El resultado se limpia y ordena luego con fixExcel.xsl.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:ss="urn:schemas-microsoft-com:office:spreadsheet" exclude-result-prefixes="ss">

	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>

	<xsl:variable name="hojas" select="/ss:Workbook/ss:Worksheet"/>

	<xsl:template match="/">
		<iva>
			<xsl:call-template name="campos">
				<xsl:with-param name="fila" select="$hojas[@ss:Name = 'Informante']/ss:Table/ss:Row[2]"/>
			</xsl:call-template>
			<xsl:if test="$hojas[@ss:Name = 'Compras']">
				<compras>
					<xsl:for-each select="$hojas[@ss:Name = 'Compras']/ss:Table/ss:Row[position() &gt; 1]">
						<compra>
							<xsl:call-template name="campos">
								<xsl:with-param name="fila" select="."/>
								<xsl:with-param name="excluidos" select="'|tipoPago|paisPago|formaPago|'"/>
							</xsl:call-template>
							<pagoExterior>
								<xsl:call-template name="campos">
									<xsl:with-param name="fila" select="."/>
									<xsl:with-param name="incluidos" select="'|tipoPago|'"/>
								</xsl:call-template>
								<xsl:call-template name="campos">
									<xsl:with-param name="fila" select="."/>
									<xsl:with-param name="incluidos" select="'|paisPago|'"/>
								</xsl:call-template>
							</pagoExterior>
							<formasPago>
								<xsl:call-template name="campos">
									<xsl:with-param name="fila" select="."/>
									<xsl:with-param name="incluidos" select="'|formaPago|'"/>
								</xsl:call-template>
							</formasPago>
						</compra>
					</xsl:for-each>
				</compras>
			</xsl:if>
			<xsl:if test="$hojas[@ss:Name = 'Ventas']">
				<ventas>
					<xsl:for-each select="$hojas[@ss:Name = 'Ventas']/ss:Table/ss:Row[position() &gt; 1]">
						<venta>
							<xsl:call-template name="campos">
								<xsl:with-param name="fila" select="."/>
							</xsl:call-template>
						</venta>
					</xsl:for-each>
				</ventas>
			</xsl:if>
			<xsl:if test="$hojas[@ss:Name = 'Anulados']">
				<anulados>
					<xsl:for-each select="$hojas[@ss:Name = 'Anulados']/ss:Table/ss:Row[position() &gt; 1]">
						<anulado>
							<xsl:call-template name="campos">
								<xsl:with-param name="fila" select="."/>
							</xsl:call-template>
						</anulado>
					</xsl:for-each>
				</anulados>
			</xsl:if>
		</iva>
	</xsl:template>

	<!--
		Escribe un elemento por cada celda de la fila, nombrado con el encabezado de su columna. Con
		"incluidos" solo escribe esas columnas; con "excluidos", todas menos esas (listas "|a|b|").
	-->
	<xsl:template name="campos">
		<xsl:param name="fila"/>
		<xsl:param name="incluidos" select="''"/>
		<xsl:param name="excluidos" select="''"/>
		<xsl:for-each select="$fila/ss:Cell">
			<!-- Excel omite las celdas vacías y da a la siguiente su columna en ss:Index. -->
			<xsl:variable name="ancla" select="(preceding-sibling::ss:Cell | self::ss:Cell)[@ss:Index][last()]"/>
			<xsl:variable name="columna">
				<xsl:choose>
					<xsl:when test="$ancla">
						<xsl:value-of select="$ancla/@ss:Index + count(preceding-sibling::ss:Cell) - count($ancla/preceding-sibling::ss:Cell)"/>
					</xsl:when>
					<xsl:otherwise>
						<xsl:value-of select="count(preceding-sibling::ss:Cell) + 1"/>
					</xsl:otherwise>
				</xsl:choose>
			</xsl:variable>
			<xsl:variable name="nombre" select="normalize-space(../../ss:Row[1]/ss:Cell[number($columna)])"/>
			<xsl:variable name="clave" select="concat('|', $nombre, '|')"/>
			<xsl:if test="$nombre != '' and ($incluidos = '' or contains($incluidos, $clave)) and not(contains($excluidos, $clave))">
				<xsl:element name="{$nombre}">
					<xsl:choose>
						<!-- Las fechas de Excel (aaaa-mm-ddThh:mm:ss) pasan a dd/MM/yyyy. -->
						<xsl:when test="ss:Data/@ss:Type = 'DateTime'">
							<xsl:value-of select="concat(substring(ss:Data, 9, 2), '/', substring(ss:Data, 6, 2), '/', substring(ss:Data, 1, 4))"/>
						</xsl:when>
						<xsl:otherwise>
							<xsl:value-of select="ss:Data"/>
						</xsl:otherwise>
					</xsl:choose>
				</xsl:element>
			</xsl:if>
		</xsl:for-each>
	</xsl:template>

</xsl:stylesheet>
