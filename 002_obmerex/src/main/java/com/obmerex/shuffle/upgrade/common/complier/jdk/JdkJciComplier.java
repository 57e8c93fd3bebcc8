/*
 * Adapts the Apache Commons JCI compiler contract to the Compiler interface. Each source path is
 * read through the ResourceReader and decoded as text. The text is compiled by a JdkCompiler built
 * with the caller's class loader, and every returned name and byte array is written to the
 * ResourceStore. A failure does not stop the run: it becomes a problem entry tied to its file, and
 * all entries come back together in one CompilationResult. The inner CompilationUnit splits a path
 * into class, type and package names and supplies the file contents.
 */
package com.obmerex.shuffle.upgrade.common.complier.jdk;

import com.obmerex.shuffle.upgrade.common.complier.support.JdkCompiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.jci.compilers.AbstractJavaCompiler;
import org.apache.commons.jci.compilers.CompilationResult;
import org.apache.commons.jci.compilers.JavaCompilerSettings;
import org.apache.commons.jci.problems.CompilationProblem;
import org.apache.commons.jci.readers.ResourceReader;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.jci.utils.ConversionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class JdkJciComplier extends AbstractJavaCompiler {

    private final Log log = LogFactory.getLog(JdkJciComplier.class);

    /**
     * Returned as-is by createDefaultSettings, so every caller gets this same instance and sees
     * each other's changes.
     */
    private JavaCompilerSettings compilerSetting = new JavaCompilerSettings();

    public JdkJciComplier() {

    }

    public CompilationResult compile(final String[] pSourceFiles, final ResourceReader pReader,
                                     final ResourceStore pStore, final ClassLoader pClassLoader,
                                     final JavaCompilerSettings pSettings) {

        if (log.isDebugEnabled()) {
            log.debug("开始编译文件" + Arrays.toString(pSourceFiles));
        }
        Collection<CompilationProblem> problems = new ArrayList<CompilationProblem>();

        // One compiler instance serves every source file of this call.
        com.obmerex.shuffle.upgrade.common.complier.Compiler compiler = new JdkCompiler(pClassLoader);
        for (String source : pSourceFiles) {
            CompilationUnit unit = new CompilationUnit(pReader, source);

            String sourceCode = unit.getContents();

            // A path the reader has no bytes for is skipped without recording a problem.
            if (sourceCode != null) {
                try {
                    Map<String, byte[]> resultMap = compiler.compile(sourceCode, pClassLoader);

                    if (resultMap != null) {
                        Iterator<Map.Entry<String, byte[]>> it = resultMap.entrySet().iterator();

                        while (it.hasNext()) {
                            Map.Entry<String, byte[]> entry = it.next();

                            // Each returned entry is stored under its own key, so several outputs
                            // from one source are all written.
                            pStore.write(entry.getKey(), entry.getValue());
                        }
                    }

                } catch (Throwable e) {

                    // Catching Throwable means any failure, errors included, is recorded against
                    // this file, and the loop moves on to the next one.
                    CompilationProblem problem = new JdkCompilationProblem(unit.getFileName(), e);

                    problems.add(problem);
                }
            }


        }

        // An empty array here means every readable file compiled without throwing.
        CompilationProblem[] result = new CompilationProblem[problems.size()];
        problems.toArray(result);
        if (result.length > 0) {
            log.error("编译文件失败：" + Arrays.toString(result));
        }
        return (new CompilationResult(result));
    }

    public JavaCompilerSettings createDefaultSettings() {
        return compilerSetting;
    }


    final class CompilationUnit {

        private final String clazzName;
        private final String fileName;
        private final String typeName;
        private final String[] packageName;

        private final ResourceReader reader;

        CompilationUnit(final ResourceReader pReader,
                        final String pSourceFile) {
            super();
            this.reader = pReader;
            // Example: for class name "com.x.Foo" the type name becomes "Foo" and the package
            // array holds "com" and "x".
            clazzName = ConversionUtils.convertResourceToClassName(pSourceFile);
            this.fileName = pSourceFile;

            // separate package name from main type name
            final int dot = clazzName.lastIndexOf('.');

            if (dot > 0) {
                this.typeName = clazzName.substring(dot + 1);
            }
            else {
                this.typeName = clazzName;
            }

            log.debug("className=" + clazzName);
            log.debug("fileName=" + this.fileName);
            log.debug("typeName=" + new String(this.typeName));

            // parse package name

            final StringTokenizer izer = new StringTokenizer(clazzName, ".");
            // The token count minus one leaves the last token, the type name, unread.
            this.packageName = new String[izer.countTokens() - 1];

            for (int i = 0; i < this.packageName.length; i++) {
                this.packageName[i] = izer.nextToken();
                log.debug("package[" + i + "]=" + new String(this.packageName[i]));
            }
        }

        public String getFileName() {
            return fileName;
        }

        public String getContents() {
            final byte[] content = this.reader.getBytes(this.fileName);

            if (content == null) {
                return null;
            }

            try {
                // Contents are decoded as UTF-8, falling back to the platform default charset if
                // that call throws.
                return new String(content, "UTF-8");
            } catch (final Throwable e) {
                return new String(content);
            }
        }

        public String getMainTypeName() {
            return typeName;
        }

        public String[] getPackageName() {
            return packageName;
        }

        public boolean ignoreOptionalProblems() {
            return false;
        }

    }
}
