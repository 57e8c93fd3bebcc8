/*
 * Compiles one Java source string in memory with the Eclipse JDT compiler and returns the bytecode
 * of every class it produces. The main class name is taken from the source and drives both the
 * SourceUnit, which gives JDT the file name, package and type name, and the LoaderNameEnvironment,
 * which resolves every other type by reading .class resources from the given ClassLoader. The
 * requestor callback runs inside compiler.compile. It either collects error lines or stores class
 * bytes keyed by resource path, and compile then throws if any errors were collected.
 */
package com.obmerex.shuffle.upgrade.common.complier.support;

import com.obmerex.shuffle.upgrade.common.complier.Compiler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.CompilationResult;
import org.eclipse.jdt.internal.compiler.DefaultErrorHandlingPolicies;
import org.eclipse.jdt.internal.compiler.ICompilerRequestor;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFileReader;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;
import org.eclipse.jdt.internal.compiler.env.INameEnvironment;
import org.eclipse.jdt.internal.compiler.env.NameEnvironmentAnswer;
import org.eclipse.jdt.internal.compiler.impl.CompilerOptions;
import org.eclipse.jdt.internal.compiler.problem.DefaultProblemFactory;

/**
 * 基于Eclipse JDT(ECJ)的内存编译器, 引用的类通过传入的ClassLoader读取
 */
public class JDTCompiler implements Compiler {

    private static final Log log = LogFactory.getLog(JDTCompiler.class);

    public JDTCompiler() {
    }

    public Map<String, byte[]> compile(String code, ClassLoader pClassLoader) {
        final String className = ClassUtils.getClassName(code);
        // Without a loader, the current thread's context loader resolves referenced classes.
        final ClassLoader classLoader = pClassLoader != null ? pClassLoader : Thread.currentThread().getContextClassLoader();
        if (log.isDebugEnabled()) {
            log.debug("开始编译类" + className);
        }

        final SourceUnit unit = new SourceUnit(className, code);
        // Insertion order follows the order JDT reports class files, so the returned map keeps
        // that order.
        final Map<String, byte[]> classes = new LinkedHashMap<String, byte[]>();
        // Filled inside the requestor callback and checked only after compile returns.
        final StringBuilder errors = new StringBuilder();

        ICompilerRequestor requestor = new ICompilerRequestor() {
            public void acceptResult(CompilationResult result) {
                // A result with errors stores no classes at all; each problem is added as its
                // source line number and message, one per line.
                if (result.hasErrors()) {
                    IProblem[] problems = result.getErrors();
                    for (int i = 0; i < problems.length; i++) {
                        errors.append("第").append(problems[i].getSourceLineNumber()).append("行: ")
                                .append(problems[i].getMessage()).append("\n");
                    }
                    return;
                }
                ClassFile[] classFiles = result.getClassFiles();
                for (int i = 0; i < classFiles.length; i++) {
                    // Each produced class file, including any additional type in the same source,
                    // becomes a separate entry.
                    char[][] compoundName = classFiles[i].getCompoundName();
                    StringBuilder name = new StringBuilder();
                    for (int j = 0; j < compoundName.length; j++) {
                        if (j > 0) {
                            name.append('/');
                        }
                        name.append(compoundName[j]);
                    }
                    // 键为资源路径, 如com/obmerex/shuffle/Foo.class, 与ResourceStoreClassLoader查找类的方式一致
                    classes.put(name.append(".class").toString(), classFiles[i].getBytes());
                }
            }
        };

        // proceedWithAllProblems makes JDT keep going after the first problem, so every error in
        // the source is reported together.
        org.eclipse.jdt.internal.compiler.Compiler compiler = new org.eclipse.jdt.internal.compiler.Compiler(
                new LoaderNameEnvironment(className, classLoader),
                DefaultErrorHandlingPolicies.proceedWithAllProblems(), new CompilerOptions(getOptions()),
                requestor, new DefaultProblemFactory(Locale.getDefault()));
        // Synchronous: the requestor has run and filled classes or errors by the time this
        // returns.
        compiler.compile(new ICompilationUnit[] { unit });

        // Errors turn the whole call into an IllegalStateException, so a caller never receives a
        // partial class map.
        if (errors.length() > 0) {
            log.error("编译类" + className + "失败:\n" + errors);
            throw new IllegalStateException("编译类" + className + "失败:\n" + errors);
        }
        return classes;
    }

    private Map<String, String> getOptions() {
        Map<String, String> options = new HashMap<String, String>();
        // Source, compliance and target are set to the same 1.8 level, and line, source-file and
        // local-variable attributes are kept so the generated classes carry debugging information.
        options.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_8);
        options.put(CompilerOptions.OPTION_Compliance, CompilerOptions.VERSION_1_8);
        options.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_8);
        options.put(CompilerOptions.OPTION_Encoding, "UTF-8");
        options.put(CompilerOptions.OPTION_LineNumberAttribute, CompilerOptions.GENERATE);
        options.put(CompilerOptions.OPTION_SourceFileAttribute, CompilerOptions.GENERATE);
        options.put(CompilerOptions.OPTION_LocalVariableAttribute, CompilerOptions.GENERATE);
        return options;
    }

    /**
     * 待编译的源代码
     */
    private static final class SourceUnit implements ICompilationUnit {

        private final String className;

        private final char[] contents;

        /**
         * Source is held as a char array because JDT reads compilation unit contents that way.
         */
        SourceUnit(String className, String code) {
            this.className = className;
            this.contents = code.toCharArray();
        }

        public char[] getFileName() {
            // The file name is derived from the class name, for example "a.b.Foo" gives
            // "a/b/Foo.java".
            return (className.replace('.', '/') + ".java").toCharArray();
        }

        public char[] getContents() {
            return contents;
        }

        public char[] getMainTypeName() {
            int dot = className.lastIndexOf('.');
            // lastIndexOf returns -1 without a dot, so substring(0) returns the whole name as the
            // type name.
            return className.substring(dot + 1).toCharArray();
        }

        public char[][] getPackageName() {
            // For "a.b.Foo" the package is {"a","b"}; a name with no dot gives an empty array,
            // meaning the default package.
            String[] names = className.split("\\.");
            char[][] packageName = new char[names.length - 1][];
            for (int i = 0; i < packageName.length; i++) {
                packageName[i] = names[i].toCharArray();
            }
            return packageName;
        }

        public boolean ignoreOptionalProblems() {
            return false;
        }
    }

    /**
     * 从ClassLoader的资源中读取类文件, 不是类的名字视为包
     */
    private static final class LoaderNameEnvironment implements INameEnvironment {

        private final String className;

        private final ClassLoader classLoader;

        LoaderNameEnvironment(String className, ClassLoader classLoader) {
            this.className = className;
            this.classLoader = classLoader;
        }

        public NameEnvironmentAnswer findType(char[][] compoundTypeName) {
            // A compound name such as {"java","util","List"} is joined to "java.util.List" before
            // lookup.
            return findType(join(compoundTypeName, null));
        }

        public NameEnvironmentAnswer findType(char[] typeName, char[][] packageName) {
            return findType(join(packageName, typeName));
        }

        private NameEnvironmentAnswer findType(String name) {
            // 正在编译的类由源代码给出
            if (name.equals(className)) {
                // Returning null for the class being compiled makes JDT use the source unit
                // instead of any older class the loader may still hold.
                return null;
            }
            byte[] bytes = readClass(name);
            if (bytes == null) {
                return null;
            }
            try {
                // Any failure to read the bytes as a class file is logged and reported to JDT as
                // "not found".
                return new NameEnvironmentAnswer(new ClassFileReader(bytes, name.toCharArray(), true), null);
            } catch (Exception e) {
                log.error("读取类" + name + "失败", e);
                return null;
            }
        }

        public boolean isPackage(char[][] parentPackageName, char[] packageName) {
            String name = join(parentPackageName, packageName);
            // The class being compiled is never a package, even though the loader may have no
            // class file for it yet.
            if (name.equals(className)) {
                return false;
            }
            // A name with a matching .class resource is a type; otherwise it is assumed to be a
            // package.
            InputStream is = classLoader.getResourceAsStream(name.replace('.', '/') + ".class");
            if (is == null) {
                return true;
            }
            // The stream was opened only to test existence, so it is closed at once.
            IOUtils.closeQuietly(is);
            return false;
        }

        private byte[] readClass(String name) {
            InputStream is = classLoader.getResourceAsStream(name.replace('.', '/') + ".class");
            if (is == null) {
                return null;
            }
            try {
                return IOUtils.toByteArray(is);
            } catch (IOException e) {
                log.error("读取类" + name + "失败", e);
                return null;
            } finally {
                // closeQuietly releases the stream on both the success and the failure path
                // without raising a further exception.
                IOUtils.closeQuietly(is);
            }
        }

        /**
         * Joins with dots and skips a null part, for example {"java","util"} with "List" gives
         * "java.util.List", and null names with "Foo" gives "Foo".
         */
        private static String join(char[][] names, char[] last) {
            StringBuilder result = new StringBuilder();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if (result.length() > 0) {
                        result.append('.');
                    }
                    result.append(names[i]);
                }
            }
            if (last != null) {
                if (result.length() > 0) {
                    result.append('.');
                }
                result.append(last);
            }
            return result.toString();
        }

        /**
         * No resources are held between lookups, since each stream is closed where it is opened.
         */
        public void cleanup() {
        }
    }
}
